/*
 * Bus event with the states fetched for a provider; friends the server has no state for, and
 * malformed entries, are left out of the list.
 */
package com.dralatec.leaderboards.events;

import com.dralatec.leaderboards.FriendState;

import java.util.List;

public class FetchFriendsStatesFinishedEvent {
    public final int providerId;
    public final List<FriendState> friendsStates;

    public FetchFriendsStatesFinishedEvent(int providerId, List<FriendState> friendsStates) {
        this.providerId = providerId;
        this.friendsStates = friendsStates;
    }
}
