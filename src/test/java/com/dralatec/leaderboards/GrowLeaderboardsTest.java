/*
 * Tests the fetching of friends' states against the in-process HighwayConnector: what is posted,
 * what is refused and how malformed server entries are dropped. A fetch posts its events from its
 * own thread, so the tests use BusRecorder.take, which waits up to ten seconds for each event.
 */
package com.dralatec.leaderboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralatec.BusRecorder;
import com.dralatec.highway.GrowHighway;
import com.dralatec.highway.HighwayConnector;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowLeaderboardsTest {
    private BusRecorder recorder;

    @Before
    public void setUp() throws Exception {
        recorder = BusRecorder.afterReset();
    }

    @Test
    public void fetchFriendsStatesPostsTheStatesTheServerKnows() throws Exception {
        GrowHighway.getInstance().initialize();
        // Only alice has a state on the server; carol has none, so she is left out of the finished
        // list.
        HighwayConnector.getInstance().putState("alice", new JSONObject().put("score", 1200));

        assertTrue(GrowLeaderboards.getInstance().fetchFriendsStates(0, Arrays.asList("alice", "carol")));

        // take consumes events in the order they came, so a finished event arriving before started
        // would be discarded here and the next take would get null.
        assertEquals(0, recorder.take(FetchFriendsStatesStartedEvent.class).providerId);
        FetchFriendsStatesFinishedEvent finished = recorder.take(FetchFriendsStatesFinishedEvent.class);
        assertEquals(0, finished.providerId);
        assertEquals(1, finished.friendsStates.size());
        assertEquals("alice", finished.friendsStates.get(0).ProfileId);
        // The integer 1200 comes back as the Double 1200.0, because FriendState reads every record
        // with getDouble.
        assertEquals(Collections.singletonMap("score", 1200.0), finished.friendsStates.get(0).Records);
    }

    @Test
    public void fetchIsRefusedWithoutHighwayOrForAnUnknownProvider() {
        // A new GrowLeaderboards refuses the fetch while Highway is not yet initialized.
        assertFalse(new GrowLeaderboards().fetchFriendsStates(0, Arrays.asList("alice")));

        GrowHighway.getInstance().initialize();
        // An unknown provider ID such as 7 is refused too, and neither refusal posts an event.
        assertFalse(GrowLeaderboards.getInstance().fetchFriendsStates(7, Arrays.asList("alice")));
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void forbiddenFetchPostsFailedAndDisablesQueriesForGood() throws Exception {
        GrowHighway.getInstance().initialize();
        HighwayConnector.getInstance().setForbidden(true);

        // The fetch is accepted, and the 403 arrives as a failed event for provider 1.
        assertTrue(GrowLeaderboards.getInstance().fetchFriendsStates(1, Arrays.asList("alice")));
        assertEquals(1, recorder.take(FetchFriendsStatesFailedEvent.class).providerId);

        // After one forbidden answer, fetches stay refused even once the server allows them again.
        HighwayConnector.getInstance().setForbidden(false);
        assertFalse(GrowLeaderboards.getInstance().fetchFriendsStates(1, Arrays.asList("alice")));
    }

    @Test
    public void malformedFriendStateIsSkipped() throws Exception {
        GrowHighway.getInstance().initialize();
        // The server's array is handed to postFetchFinished directly. dave has no records and the
        // second entry has no profileId, so both throw in FriendState and are skipped, leaving
        // only erin.
        GrowLeaderboards.getInstance().postFetchFinished(2, new JSONArray(
                "[{profileId: 'dave'}, {records: {wins: 3}}, {profileId: 'erin', records: {wins: 3}}]"));

        FetchFriendsStatesFinishedEvent finished = recorder.take(FetchFriendsStatesFinishedEvent.class);
        assertEquals(1, finished.friendsStates.size());
        assertEquals("erin", finished.friendsStates.get(0).ProfileId);
    }
}
