// Stand-in for the SDK core's BusProvider, which ships separately: the one otto bus of the app.
package com.dralatec;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    private static Bus instance = null;

    /**
     * ThreadEnforcer.ANY, because leaderboards posts from its task's own thread.
     */
    public static synchronized Bus getInstance() {
        if (instance == null) {
            instance = new Bus(ThreadEnforcer.ANY);
        }
        return instance;
    }
}
