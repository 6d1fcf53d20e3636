/*
 * Bus event posted when a fetch of friends' states begins, naming the provider.
 */
package com.dralatec.leaderboards.events;

public class FetchFriendsStatesStartedEvent {
    public final int providerId;

    public FetchFriendsStatesStartedEvent(int providerId) {
        this.providerId = providerId;
    }
}
