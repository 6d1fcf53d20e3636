/*
 * Bus event for a failed fetch of friends' states, naming the provider ID it was for and the error
 * message.
 */
package com.dralatec.leaderboards.events;

public class FetchFriendsStatesFailedEvent {
    public final int providerId;
    public final String errorMessage;

    public FetchFriendsStatesFailedEvent(int providerId, String errorMessage) {
        this.providerId = providerId;
        this.errorMessage = errorMessage;
    }
}
