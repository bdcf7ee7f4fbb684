package com.drasatro.fucktor.verc;

/**
 * VersionController posts these callbacks on the main thread, one per status value. Status 0 maps
 * to onDefault.
 */
public abstract class VersionBuilderStatusListener {
    /**
     * it will trigger when object is started
     */
    public void onStart() { }

    /**
     * it will trigger when destroying started
     */
    public abstract void onStartDestroying();

    /**
     * it will trigger when version content destroyed successfully
     */
    public void onDestroyed() { }

    /**
     * it will trigger when version content is initing
     */
    public abstract void onStartBuilding();

    /**
     * it will trigger when version content built successfully
     */
    public void onBuilt() {}

    /**
     * it will trigger when any error occured
     * @param e
     */
    public abstract void onError(Exception e);

    /**
     * it will trigger when everything is safe and built and linked and inited
     */
    public abstract void onSafe();

    /**
     * used if any custom progress needed
     * @param msg
     */
    public void onPublishProgress(Object msg) { }

    /**
     * Called for STATUS_NOT_STARTED, which includes the trigger run() fires before it starts its
     * worker thread.
     */
    public void onDefault() { }

}
