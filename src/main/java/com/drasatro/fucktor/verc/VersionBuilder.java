/*
 * Builder that VersionController.run calls, destroyVersion first and then contructVersion; both
 * return false here, so a run with this class ends in the error status.
 */
package com.drasatro.fucktor.verc;

public class VersionBuilder {
    private VersionController controller;

    public VersionController getController() {
        return controller;
    }

    public void setController(VersionController controller) {
        this.controller = controller;
    }

    public boolean contructVersion(Version oldV, Version newV) {
        return false;
    }


    public boolean destroyVersion(Version oldV, Version newV) {
        return false;
    }
}
