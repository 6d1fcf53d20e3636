// Stand-in for the Sync module's GrowSync, which ships separately.
package com.dralatec.sync;

public class GrowSync {
    private static GrowSync instance = null;

    private boolean stateSync = false;

    public static synchronized GrowSync getInstance() {
        if (instance == null) {
            instance = new GrowSync();
        }
        return instance;
    }

    public void initialize(boolean stateSync) {
        this.stateSync = stateSync;
    }

    public boolean isStateSyncAvailable() {
        return stateSync;
    }
}
