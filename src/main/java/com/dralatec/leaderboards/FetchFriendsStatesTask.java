/*
 * A Runnable that sends one friends/states request through the HighwayConnector singleton. The
 * FetchFriendsStatesListener gets this task, and through it the leaderboards instance, the
 * provider ID and the friend IDs that were asked about.
 */
package com.dralatec.leaderboards;

import com.dralatec.highway.HighwayConnector;

import java.util.List;

class FetchFriendsStatesTask implements Runnable {
    final GrowLeaderboards leaderboards;
    final int providerId;
    final List<String> friendIds;

    FetchFriendsStatesTask(GrowLeaderboards leaderboards, int providerId, List<String> friendIds) {
        this.leaderboards = leaderboards;
        this.providerId = providerId;
        this.friendIds = friendIds;
    }

    @Override
    public void run() {
        HighwayConnector.getInstance().sendRequest("friends/states", new FetchFriendsStatesListener(this));
    }
}
