/*
 * Drives a one-time switch from the stored current version to a new version and reports each step
 * to listeners. One shared instance keeps its data in a JSONShared store named verc, holding
 * current_version, pre_version and the first-init time. run moves the status through started,
 * destroying, destroyed, building, built and safe on a worker thread, calling the builder's
 * destroyVersion and then contructVersion; only when both succeed does it store the old current
 * version as previous and the new one as current. Every status change is sent to each listener as
 * a callback posted to the main thread. The worker reads the builder and the new version, so
 * setBuilder and setNewVersion come before run.
 */
package com.drasatro.fucktor.verc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drasatro.fucktor.utils.JSONShared;

import java.util.ArrayList;

import org.json.JSONObject;

public class VersionController {
    private Context context;
    /**
     * Set by the first getInstance call, so the Context given then is the one kept.
     */
    private static VersionController instance;
    public static final String TAG = "VersionController";

    public static final String SHARED_NAME = "verc";
    public static final String FIRST_INITED = "finited";
    /**
     * Every listener callback is posted through this handler, so callbacks run on the main thread
     * whichever thread changed the status.
     */
    private Handler mainLooper;

    /**
     * Codes follow the order run passes through them; STATUS_ERROR is jumped to from any failing
     * step and STATUS_SAFE is the end state.
     */
    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STARTED_DESTROYING = 2;
    public static final int STATUS_DESTROYED = 3;
    public static final int STATUS_STARTED_BUILDING = 4;
    public static final int STATUS_BUILT = 5;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_SAFE = 7;

    /**
     * volatile because the worker thread writes it while other threads read it in run, getStatus
     * and triggerListener.
     */
    private volatile int status = STATUS_NOT_STARTED;

    private JSONShared shared;
    /**
     * Loaded once by getCurrentVersion and replaced by replaceVersions.
     */
    private Version cVersion = null;
    private Version nVersion = null;

    private ArrayList<VersionBuilderStatusListener> listeners = new ArrayList<VersionBuilderStatusListener>();

    private VersionBuilder builder = null;

    /**
     * Last exception from the worker, passed to onError while the status is STATUS_ERROR.
     */
    private Exception ex;

    private VersionController(Context cx) {
        this.context = cx;
        Log.d("line", "51");
        // Opening the store loads or creates the verc file under the app data directory, so
        // construction touches disk.
        this.shared = new JSONShared(this.getContext(), SHARED_NAME);
        Log.d("line", "54");
        mainLooper = new Handler(Looper.getMainLooper());
        Log.d("line", "56");
    }

    /**
     * Creates the controller on first call; later calls ignore ctx.
     */
    public static VersionController getInstance(Context ctx) {
        if(instance == null) {
            instance = new VersionController(ctx);
        }
        return instance;
    }

    public Context getContext () {
        return this.context;
    }

    /**
     * Links both ways so the builder can reach this controller through getController.
     */
    public void setBuilder(VersionBuilder builder) {
        this.builder = builder;
        builder.setController(this);
    }

    public VersionBuilder getBuilder() {
        return builder;
    }

    /**
     * Posts one onPublishProgress per listener to the main thread with the object as given.
     */
    public void publishProgress(Object object) {
        for(final VersionBuilderStatusListener s : listeners) {
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                        s.onPublishProgress(object);
                }
            });
        }
    }

    /**
     * add status listener
     * @param l
     */
    public void addVersionBuilderStatusListener(VersionBuilderStatusListener l) {
        listeners.add(l);
    }

    /**
     * remove the listener
     * @param l
     */
    public void removeVersionBuilderStatusListener(VersionBuilderStatusListener l) {
        try {
            listeners.remove(l);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove all listeners
     */
    public void removeAllVersionBuilderStatusListeners() {
        listeners.removeAll(listeners);
    }

    /**
     * get current status
     * @return {int}
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Maps the status read now to one callback and posts it, e.g. status 4 posts onStartBuilding;
     * a null listener is skipped.
     */
    public void triggerListener(final VersionBuilderStatusListener listener) {
        if(listener == null) return;
        switch (getStatus()) {
            case STATUS_NOT_STARTED:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDefault();
                    }
                });
                break;
            case STATUS_STARTED:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });

                break;
            case STATUS_STARTED_DESTROYING:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStartDestroying();
                    }
                });
                break;
            case STATUS_STARTED_BUILDING:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStartBuilding();
                    }
                });
                break;
            case STATUS_DESTROYED:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDestroyed();
                    }
                });
                break;
            case STATUS_BUILT:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBuilt();
                    }
                });
                break;
            case STATUS_SAFE:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSafe();
                    }
                });
                break;
            case STATUS_ERROR:
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        // ex is read when the runnable runs on the main thread, not when it is
                        // posted.
                        listener.onError(ex);
                    }
                });
                break;
        }
    }

    public void triggerAllListeners() {
        for(VersionBuilderStatusListener listener : listeners) {
            triggerListener(listener);
        }
    }

    public boolean isStatusSafe() {
        return status == STATUS_SAFE;
    }

    /**
     * Reads current_version only while nothing is cached and falls back to getZero when the key is
     * absent.
     */
    public Version getCurrentVersion() {
        if(cVersion != null) {
            return cVersion;
        }

        JSONObject ver = shared.getJSONObject("current_version", null);
        if(ver == null) {
            cVersion = Version.getZero();
        }else {
            cVersion = Version.parseJSONObject(ver);
        }
        return cVersion;
    }

    public void setCurrentVersion(Version version) {
        cVersion = version;
    }

    public Version getNewVersion() {
        return nVersion;
    }

    public void setNewVersion(Version version) {
        nVersion = version;
    }

    /**
     * Not cached: each call parses pre_version again and returns null when it is absent.
     */
    public Version getPreviousVersion() {
        JSONObject ver = shared.getJSONObject("pre_version", null);
        if(ver == null) {
            return null;
        }

        return Version.parseJSONObject(ver);
    }

    public void storePreviousVersion(Version version) {
        // Putting null removes pre_version from the store; commit rewrites the whole file.
        shared.put("pre_version", version == null ? null : version.getJSONObject());
        shared.commit();
    }

    public void storeCurrentVersion(Version version) {
        shared.put("current_version", version.getJSONObject());
        shared.commit();
    }

    /**
     * synchronized so two callers cannot both pass the not-started check. A safe status returns at
     * once, while an error status is reset so a failed run can be tried again.
     */
    public synchronized void run() {
        int status = getStatus();
        if(status == STATUS_SAFE) return;
        if(status == STATUS_ERROR) {
            setStatus(STATUS_NOT_STARTED);
        }

        // Any status from 1 to 5 means a worker is running, so this returns without starting
        // another.
        if(getStatus() !=  STATUS_NOT_STARTED) return;
        final Version cVersion = getCurrentVersion();
        final Version nVersion = getNewVersion();
        // Status is still STATUS_NOT_STARTED here, so each listener first gets onDefault.
        triggerAllListeners();
        // Set before the thread starts, so a second call returns at the check above.
        setStatus(STATUS_STARTED);
        new Thread() {
            public void run() {
                try {
                    setStatus(STATUS_STARTED);
                    triggerAllListeners();
                    setStatus(STATUS_STARTED_DESTROYING);
                    triggerAllListeners();
                    // A false result is turned into an exception so it takes the same error path
                    // as a thrown one.
                    if(!(getBuilder().destroyVersion(cVersion, nVersion))) {
                        throw new Exception("cannot destroy");
                    }
                    setStatus(STATUS_DESTROYED);
                    triggerAllListeners();
                    setStatus(STATUS_STARTED_BUILDING);
                    triggerAllListeners();

                    if(!(getBuilder().contructVersion(cVersion, nVersion))) {
                        throw new Exception("cannot contruct version");
                    }
                    setStatus(STATUS_BUILT);
                    triggerAllListeners();
                    // Reached only after both builder steps succeed, so a failed step leaves the
                    // stored versions as they were.
                    replaceVersions();
                    setStatus(STATUS_SAFE);
                    triggerAllListeners();
                }catch (Exception e) {
                    setStatus(STATUS_ERROR);
                    // ex is set before the listeners are triggered, so onError receives this
                    // exception.
                    VersionController.this.ex = e;
                    triggerAllListeners();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The old current version is stored as previous before current_version and the cache are
     * overwritten, e.g. going from 3 to 4 leaves pre_version 3 and current_version 4.
     */
    public void replaceVersions() {
        storePreviousVersion(getCurrentVersion());
        storeCurrentVersion(getNewVersion());
        setCurrentVersion(getNewVersion());
    }

    /**
     * True only when a new version is set and its number equals the current one, as after
     * replaceVersions; names and codes are not compared.
     */
    public boolean isInited() {
        Version cv = getCurrentVersion();
        Version nv = getNewVersion();
        return cv != null && nv != null && cv.number == nv.number ;
    }

    /**
     * get the time the app was first inited
     * @return {long}
     */
    public long getFirstInitedTime() {
        // A result of 0 means no time has been recorded.
        return shared.getLong(FIRST_INITED, 0);
    }
    public void setFirstInitedTime() {
        setFirstInitedTime(System.currentTimeMillis());
    }
    /**
     * Stored under finited and written to disk at once; the no-argument form passes the current
     * time in milliseconds.
     */
    public void setFirstInitedTime(long time) {
        shared.put(FIRST_INITED, time);
        shared.commit();
    }
}
