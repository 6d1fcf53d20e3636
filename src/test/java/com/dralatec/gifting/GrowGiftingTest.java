/*
 * Tests gifting end to end against the in-process HighwayConnector, checking which events reach
 * the bus, in what order and on which thread. Each test starts from BusRecorder.afterReset, which
 * clears the singletons so that no gift, UID or forbidden flag carries over from another test.
 * initializedAs then sets up Highway, a social UID and gifting, and drops the setup events so that
 * a test sees only what its own calls post. Sends and retrievals post from another thread, so the
 * tests wait with awaitDone, which also waits for that thread to end before types() is read.
 */
package com.dralatec.gifting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralatec.BusProvider;
import com.dralatec.BusRecorder;
import com.dralatec.gifting.events.GiftHandOutFailedEvent;
import com.dralatec.gifting.events.GiftHandOutSuccessEvent;
import com.dralatec.gifting.events.GiftSendFailedEvent;
import com.dralatec.gifting.events.GiftSendFinishedEvent;
import com.dralatec.gifting.events.GiftSendStartedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFinishedEvent;
import com.dralatec.gifting.events.GiftsRetrieveStartedEvent;
import com.dralatec.gifting.events.GrowGiftingInitializedEvent;
import com.dralatec.highway.GrowHighway;
import com.dralatec.highway.HighwayConnector;
import com.dralatec.highway.UIDType;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.sync.GrowSync;
import com.dralatec.sync.events.StateSyncFailedEvent;
import com.dralatec.sync.events.StateSyncFinishedEvent;
import com.dralatec.sync.events.StateSyncStartedEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowGiftingTest {
    private BusRecorder recorder;

    @Before
    public void setUp() throws Exception {
        recorder = BusRecorder.afterReset();
    }

    /**
     * Order matters: gifting only initializes once Highway has been initialized, and the UID is
     * set first so that gifting starts with a social user. The events this setup posts are then
     * cleared.
     */
    private GrowGifting initializedAs(String uid) {
        GrowHighway.getInstance().initialize();
        GrowHighway.getInstance().setDralatecUID(uid, UIDType.SOCIAL);
        GrowGifting.getInstance().initialize();
        recorder.events.clear();
        return GrowGifting.getInstance();
    }

    @Test
    public void initializeNeedsHighwayInitialized() {
        // Gifting initialized before Highway stays uninitialized: it posts no initialized event,
        // and sendGift refuses a valid gift even with a social UID set. A second initialize after
        // Highway's succeeds.
        GrowGifting gifting = GrowGifting.getInstance();
        gifting.initialize();
        GrowHighway.getInstance().setDralatecUID("alice", UIDType.SOCIAL);
        assertFalse(gifting.sendGift(0, "bob", "coins", 10));
        assertNull(recorder.first(GrowGiftingInitializedEvent.class));

        GrowHighway.getInstance().initialize();
        gifting.initialize();
        assertNotNull(recorder.first(GrowGiftingInitializedEvent.class));
    }

    @Test
    public void sendGiftPostsStartedThenFinishedWithTheServersIdOffTheCallersThread() throws Exception {
        // sendGift returns true at once; the outcome arrives later on the bus.
        assertTrue(initializedAs("alice").sendGift(0, "bob", "coins", 10));

        // awaitDone also waits for the sending thread to end, so types() then holds every event it
        // posted: started, then finished, with nothing between them.
        GiftSendFinishedEvent finished = recorder.awaitDone(GiftSendFinishedEvent.class);
        assertNotSame(Thread.currentThread(), recorder.postedOn.get(finished));
        assertEquals(Arrays.asList(GiftSendStartedEvent.class, GiftSendFinishedEvent.class), recorder.types());
        Gift sent = finished.gift;
        assertFalse(sent.ID.isEmpty());
        assertEquals("alice", sent.FromUID);
        assertEquals("bob", sent.ToProfileId);
        assertEquals(10, sent.Payload.Amount);
    }

    @Test
    public void sendGiftRefusesUnapprovedGiftsAndNonSocialUsers() {
        GrowGifting gifting = initializedAs("alice");
        // Each of these fails approval: an amount of 0, an empty item ID, then an empty recipient
        // profile.
        assertFalse(gifting.sendGift(0, "bob", "coins", 0));
        assertFalse(gifting.sendGift(0, "bob", "", 10));
        assertFalse(gifting.sendGift(0, "", "coins", 10));

        // The same valid gift is refused once the user is anonymous rather than social.
        GrowHighway.getInstance().setDralatecUID("alice", UIDType.ANONYMOUS);
        assertFalse(gifting.sendGift(0, "bob", "coins", 10));
        // Only the UID change was posted, because a refused send posts neither a started nor a
        // failed event.
        assertEquals(Collections.singletonList(HighwayUidChangedEvent.class), recorder.types());
    }

    @Test
    public void forbiddenSendPostsFailedAndShutsGiftingDown() throws Exception {
        GrowGifting gifting = initializedAs("alice");
        // With the server answering 403, sendGift still accepts the gift; the 403 comes back on
        // the send thread as a failed event.
        HighwayConnector.getInstance().setForbidden(true);
        assertTrue(gifting.sendGift(0, "bob", "coins", 10));
        recorder.awaitDone(GiftSendFailedEvent.class);
        assertEquals(Arrays.asList(GiftSendStartedEvent.class, GiftSendFailedEvent.class), recorder.types());

        // Lifting the 403 does not bring gifting back: the forbidden answer shut it down, and
        // later sends are refused.
        HighwayConnector.getInstance().setForbidden(false);
        assertFalse(gifting.sendGift(0, "bob", "coins", 10));
    }

    @Test
    public void uidChangeRetrievesOffTheCallersThreadHandsOutAndDeletesGifts() throws Exception {
        GrowGifting gifting = initializedAs("alice");
        // alice sends bob a gift, and its server ID is kept to match against what bob retrieves;
        // the send's events are then cleared.
        gifting.sendGift(0, "bob", "coins", 10);
        String giftId = recorder.awaitDone(GiftSendFinishedEvent.class).gift.ID;
        recorder.events.clear();

        // Logging in as bob starts a retrieval with no further call, and the retrieved gift is
        // then handed out.
        GrowHighway.getInstance().setDralatecUID("bob", UIDType.SOCIAL);
        recorder.awaitDone(GiftHandOutSuccessEvent.class);
        assertNotSame(Thread.currentThread(), recorder.postedOn.get(recorder.first(GiftsRetrieveFinishedEvent.class)));
        // Otto hands the started event on once the UID event's dispatch ends, which may come after
        // the retrieval thread has posted finished.
        List<Class<?>> types = recorder.types();
        // Exactly four events; the check on order is limited to the one order that is fixed, the
        // hand-out after the retrieval's end.
        assertEquals(4, types.size());
        assertTrue(types.containsAll(Arrays.asList(HighwayUidChangedEvent.class, GiftsRetrieveStartedEvent.class,
                GiftsRetrieveFinishedEvent.class, GiftHandOutSuccessEvent.class)));
        assertTrue(types.indexOf(GiftsRetrieveFinishedEvent.class) < types.indexOf(GiftHandOutSuccessEvent.class));
        List<Gift> retrieved = recorder.first(GiftsRetrieveFinishedEvent.class).gifts;
        assertEquals(giftId, retrieved.get(0).ID);
        assertEquals("coins", retrieved.get(0).Payload.ItemId);
        assertEquals(giftId, recorder.first(GiftHandOutSuccessEvent.class).gift.ID);

        // Handing out deleted the gift on the server, so a new retrieval comes back empty.
        recorder.events.clear();
        gifting.onDependenciesReady();
        assertTrue(recorder.awaitDone(GiftsRetrieveFinishedEvent.class).gifts.isEmpty());
    }

    @Test
    public void stateSyncHoldsRetrievalUntilItEnds() throws Exception {
        // With GrowSync initialized, onDependenciesReady holds the retrieval until a state sync
        // ends.
        GrowSync.getInstance().initialize(true);
        GrowGifting gifting = initializedAs("bob");
        gifting.onDependenciesReady();
        assertNull(recorder.first(GiftsRetrieveStartedEvent.class));

        // A finished sync lets the held retrieval run.
        BusProvider.getInstance().post(new StateSyncFinishedEvent());
        assertNotNull(recorder.awaitDone(GiftsRetrieveFinishedEvent.class));

        recorder.events.clear();
        // A sync that starts again holds retrieval anew, and a failed sync releases it just as a
        // finished one does.
        BusProvider.getInstance().post(new StateSyncStartedEvent());
        gifting.onDependenciesReady();
        assertNull(recorder.first(GiftsRetrieveStartedEvent.class));
        BusProvider.getInstance().post(new StateSyncFailedEvent());
        assertNotNull(recorder.awaitDone(GiftsRetrieveFinishedEvent.class));
    }

    @Test
    public void giftNotDeletedOnServerFailsHandOutAndEndsRetrieval() throws Exception {
        GrowGifting gifting = initializedAs("bob");
        // No gift with the ID 'unknown' was ever sent, so the server answers the delete with 404.
        Gift gift = new Gift(new JSONObject("{giftId: 'unknown', fromUid: 'alice', toProvider: 0,"
                + " toProfileId: 'bob', payload: {itemId: 'coins', amount: 1, descriptive: false}}"));
        // Set by hand as if a retrieval were running, so the test can check that the failed
        // hand-out ends it.
        gifting.retrieving = true;

        // Run on the test thread, and the connector answers within sendRequest, so the failed
        // event is already posted when run returns.
        new GiftHandOutTask(gifting, Collections.singletonList(gift)).run();

        assertEquals(Collections.singletonList(GiftHandOutFailedEvent.class), recorder.types());
        assertFalse(gifting.retrieving);
    }
}
