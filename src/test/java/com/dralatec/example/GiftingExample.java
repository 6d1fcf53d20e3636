package com.dralatec.example;

import com.dralatec.BusProvider;
import com.dralatec.gifting.GrowGifting;
import com.dralatec.gifting.events.GiftHandOutSuccessEvent;
import com.dralatec.gifting.events.GiftSendFinishedEvent;
import com.dralatec.highway.GrowHighway;
import com.dralatec.highway.HighwayConnector;
import com.dralatec.highway.UIDType;
import com.dralatec.leaderboards.FriendState;
import com.dralatec.leaderboards.GrowLeaderboards;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A game's use of the library, run under Robolectric (the Android host's stand-in) by
 * mvn -q test -Dtest=GiftingExample. It prints the library's log and the friends' records.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftingExample {
    /**
     * Each latch opens on the first matching event; later ones leave it open.
     */
    private final CountDownLatch giftSent = new CountDownLatch(1);
    private final CountDownLatch giftHandedOut = new CountDownLatch(1);
    private final CountDownLatch statesFetched = new CountDownLatch(1);
    private List<FriendState> friendsStates;

    @Subscribe
    public void onGiftSent(GiftSendFinishedEvent event) {
        giftSent.countDown();
    }

    @Subscribe
    public void onGiftHandedOut(GiftHandOutSuccessEvent event) {
        giftHandedOut.countDown();
    }

    @Subscribe
    public void onFriendsStatesFetched(FetchFriendsStatesFinishedEvent event) {
        friendsStates = event.friendsStates;
        statesFetched.countDown();
    }

    @Test
    public void run() throws Exception {
        // Sends the Android log to stdout so the library's log lines print.
        ShadowLog.stream = System.out;
        BusProvider.getInstance().register(this);
        GrowHighway.getInstance().initialize();
        // Sending needs a social UID; an anonymous one is refused.
        GrowHighway.getInstance().setDralatecUID("alice", UIDType.SOCIAL);
        GrowGifting.getInstance().initialize();
        GrowLeaderboards.getInstance();

        // Gifts are sent, retrieved and handed out on their own threads; the game hears of it on the bus.
        GrowGifting.getInstance().sendGift(0, "bob", "coins", 10);
        // The result of the wait is ignored; after 10 s the example goes on regardless.
        giftSent.await(10, TimeUnit.SECONDS);

        // bob logs in: his gifts are retrieved and handed out.
        GrowHighway.getInstance().setDralatecUID("bob", UIDType.SOCIAL);
        giftHandedOut.await(10, TimeUnit.SECONDS);

        // Only alice has a state on the server, so carol gets no entry and one line prints.
        HighwayConnector.getInstance().putState("alice", new JSONObject().put("score", 1200).put("level", 7));
        GrowLeaderboards.getInstance().fetchFriendsStates(0, Arrays.asList("alice", "carol"));
        // The handler sets friendsStates before counting down, and the latch makes that write
        // visible here once await returns true.
        if (statesFetched.await(10, TimeUnit.SECONDS)) {
            for (FriendState state : friendsStates) {
                System.out.println(state.ProfileId + "'s records: " + state.Records);
            }
        } else {
            System.out.println("No friends' states arrived");
        }
    }
}
