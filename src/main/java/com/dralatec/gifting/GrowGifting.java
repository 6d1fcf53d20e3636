package com.dralatec.gifting;

import android.text.TextUtils;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.gifting.events.GiftHandOutFailedEvent;
import com.dralatec.gifting.events.GiftHandOutSuccessEvent;
import com.dralatec.gifting.events.GiftSendFailedEvent;
import com.dralatec.gifting.events.GiftSendFinishedEvent;
import com.dralatec.gifting.events.GiftSendStartedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFailedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFinishedEvent;
import com.dralatec.gifting.events.GiftsRetrieveStartedEvent;
import com.dralatec.gifting.events.GrowGiftingInitializedEvent;
import com.dralatec.highway.GrowHighway;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.highway.UIDType;
import com.dralatec.highway.HighwayConnector;
import com.dralatec.sync.GrowSync;
import com.dralatec.sync.events.StateSyncFailedEvent;
import com.dralatec.sync.events.StateSyncFinishedEvent;
import com.dralatec.sync.events.StateSyncStartedEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *   The GrowGifting component is responsible for sending and receiving gifts between users.
 *   When used with GrowUp, the actual API calls will determine the user by his DRALATEC UID.
 *   User will then be able to retrieve gifts which were sent to him by friends from various providers.
 *   The component will also mark these gifts as retrieved after successfully handing them out.
 *
 */
public class GrowGifting {
    /**
     * Package-private because the callback classes log under the same tag.
     */
    static final String TAG = "DRALATEC GrowGifting";

    /**
     * Event names sent to GrowHighway.sendEvent alongside the matching bus events; renaming one
     * changes what the backend receives.
     */
    public static final String GIFTS_RETRIEVE_STARTED 	= "gift_retrieve_started";
    public static final String GIFTS_RETRIEVE_FINISHED = "gift_retrieve_finished";
    public static final String GIFTS_RETRIEVE_FAILED 	= "gift_retrieve_failed";
    public static final String GIFT_HAND_OUT_SUCCESS 	= "gift_hand_out_success";
    public static final String GIFT_HAND_OUT_FAILED 	= "gift_hand_out_failed";
    public static final String GIFT_SEND_STARTED 		= "gift_send_started";
    public static final String GIFT_SEND_FINISHED 		= "gift_send_finished";
    public static final String GIFT_SEND_FAILED 		= "gift_send_failed";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static GrowGifting instance = null;

	private volatile boolean enabled = false;
    /**
     * Package-private so the callbacks can clear it. Set by startRetrieval; cleared when a
     * retrieval yields no gifts or when the last delete callback of a hand-out batch completes.
     */
    volatile boolean retrieving = false;

    /**
     * While true, isReadyToOperate refuses every operation. Set at initialization when state sync
     * is available or when a sync starts; cleared when it finishes or fails.
     */
    private boolean waitingForStateSync = false;

    /**
     * Created only in checkDependencies, so it stays null until initialize succeeds. Check enabled
     * before touching it.
     */
    GiftStore store = null;

    /**
     * The class lock ensures only one instance is ever created, even when called from several
     * threads.
     */
    public static GrowGifting getInstance() {
        synchronized (GrowGifting.class) {
            if (instance == null) {
                instance = new GrowGifting();
            }
        }

        return instance;
    }

    /**
     * A second call only logs. If dependencies are missing, gifting stays disabled and
     * unregistered, and a later call checks them again.
     */
    public synchronized void initialize() {
        if (enabled) {
            DralatecUtils.LogDebug(TAG, "Grow Gifting can't be initialized twice !");
        } else {
            DralatecUtils.LogDebug(TAG, "Grow Gifting is initializing...");

            if (checkDependencies()) {
                // Without registration, the @Subscribe handlers below never receive UID or
                // state-sync events.
                BusProvider.getInstance().register(this);
                enabled = true;

                postInitialized();
            }
        }
    }

    /**
     * Retrieval starts only if isReadyToOperate passes; otherwise it waits for a later trigger
     * such as a sync or UID event.
     */
    public synchronized void onDependenciesReady() {
        retrieveIfReady();
    }

    /**
     * Starts retrieval of gifts for the current DRALATEC UID if gifting is ready to operate
     */
    private void retrieveIfReady() {
        if (isReadyToOperate()) {
            startRetrieval();
        }
    }

    @Subscribe
    public void onHighwayUidChanged(HighwayUidChangedEvent uidChangedEvent) {
        // When state sync is available, retrieval is left to the sync finish or fail handlers,
        // which run once the user's state is up to date.
        if (!GrowSync.getInstance().isStateSyncAvailable()) {
            retrieveIfReady();
        }
    }

    @Subscribe
    public void onStateSyncStarted(StateSyncStartedEvent stateSyncStartedEvent) {
        waitingForStateSync = true;
    }

    @Subscribe
    public void onStateSyncFinished(StateSyncFinishedEvent stateSyncFinishedEvent) {
        waitingForStateSync = false;

        retrieveIfReady();
    }

    @Subscribe
    public void onStateSyncFailed(StateSyncFailedEvent stateSyncFailedEvent) {
        // A failed sync also clears the wait, so it does not block gifting for good.
        waitingForStateSync = false;

        retrieveIfReady();
    }

    /**
     * Sends a gift to another user (identified by <code>toProfile</code>) from a specific provider (<code>toProvider</code>).
     *
     * @param itemId An ID of some item which will be sent to the user.
     * @param amount The amount of items that will be sent to the user.
     * @param descriptive Whether the item is sent as a descriptive-only item.
     * @return <code>true</code> if the gift send was started.
     */
    public synchronized boolean sendGift(int toProvider, String toProfile, String itemId, int amount, boolean descriptive) {
        // False when gifting is not ready or the store rejects the gift. True only means the send
        // started; the outcome arrives as send finished or failed events.
        boolean result = false;

        if (isReadyToOperate()) {
            // The sender is the current DRALATEC UID, which isReadyToOperate has just confirmed is
            // non-empty and social.
            Gift toSend = new Gift(GrowHighway.getInstance().getDralatecUID(), toProvider, toProfile,
                    new GiftPayload(itemId, amount, descriptive));

            if (!store.approve(toSend)) {
                DralatecUtils.LogDebug(TAG, "Unable to send gift since it was not approved!");
            } else {
                // The started event is posted before the task runs, so listeners see it before the
                // finished or failed event.
                postGiftSendStarted(toSend);

                Thread thread = new Thread(new GiftSendTask(GrowGifting.this, toSend));
                // start() runs GiftSendTask on its own thread, so the caller is not blocked by the
                // network request.
                thread.start();

                result = true;
            }
        }

        return result;
    }

    /**
     * Sends a gift with <code>descriptive</code> set to <code>false</code>.
     */
    public synchronized boolean sendGift(int toProvider, String toProfile, String itemId, int amount) {
        return sendGift(toProvider, toProfile, itemId, amount, false);
    }

    /**
     * Checks whether or not it's possible to start gifting operation.
     * The following criteria is checked:
     * - Gifting is enabled
     * - No state sync is in course
     * - All components are ready
     * - Dralatec UID is defined and represents a social user
     *
     * @return <code>true</code> if possible to start operating.
     */
    private synchronized boolean isReadyToOperate() {
        // Order matters: enabled is checked first because store is null until initialization
        // succeeds.
        boolean result = false;

        if (!enabled) {
            DralatecUtils.LogError(TAG, "Unable to start operation, since gifting is disabled");
        } else if (waitingForStateSync) {
            DralatecUtils.LogDebug(TAG, "Unable to start operation since waiting for state sync");
        } else if (!store.isReady()) {
            DralatecUtils.LogDebug(TAG, "Unable to start operation since not all components are ready");
        } else if (TextUtils.isEmpty(GrowHighway.getInstance().getDralatecUID()) ||
                GrowHighway.getInstance().getUIDType() != UIDType.SOCIAL) {
            // Gifts are addressed to social users, so a missing or non-social UID blocks every
            // operation.
            DralatecUtils.LogDebug(TAG, "Unable since the current UID does not exist or not valid");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Posts event to say that gift retrieval was started
     */
    private void postRetrievalStarted() {
        DralatecUtils.LogDebug(TAG, "Gifts retrieval started!");

        BusProvider.getInstance().post(new GiftsRetrieveStartedEvent());

        GrowHighway.getInstance().sendEvent(GIFTS_RETRIEVE_STARTED, new JSONObject());

    }

    /**
     * Posts event to say that gifting retrieve has finished successfully,
     * with the list of retrieved gifts.
     *
     * @param gifts List of gifts that have been retrieved for the current user
     */
    void postGiftsRetrieved(List<Gift> gifts) {
        DralatecUtils.LogDebug(TAG, "Gifts retrieved successfully!");

        BusProvider.getInstance().post(new GiftsRetrieveFinishedEvent(gifts));

        GrowHighway.getInstance().sendEvent(GIFTS_RETRIEVE_FINISHED, new JSONObject());

    }

    /**
     * Posts event to say that gifting retrieve has failed
     *
     * @param errorMessage The reason the retrieve has failed.
     */
    void postGiftsRetrieveFailed(String errorMessage) {
        DralatecUtils.LogError(TAG, "Gifts retrieval failed: " + errorMessage);

        BusProvider.getInstance().post(new GiftsRetrieveFailedEvent(errorMessage));

        GrowHighway.getInstance().sendEvent(GIFTS_RETRIEVE_FAILED, new JSONObject());

    }

    /**
     * Posts event to say that gift was handed out to the current DRALATEC UID
     *
     * @param gift The gift was handed out
     */
    private void postGiftHandedOut(Gift gift) {
        DralatecUtils.LogDebug(TAG, "Gift " + gift.ID + " was handed out");

        BusProvider.getInstance().post(new GiftHandOutSuccessEvent(gift));

        // A JSONException is only logged; the Highway event is still sent with whatever fields
        // were added.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("giftId", gift.ID);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Unable to create extra data for gift handed out event: " + e.getLocalizedMessage());
        }
        GrowHighway.getInstance().sendEvent(GIFT_HAND_OUT_SUCCESS, extraData);

    }

    /**
     * Marks received gifts as handed out to the user, and therefore also updates the internal cache
     * of handed out gifts and issues the relevant events
     *
     * @param gifts The received gifts
     */
    void markGiftsHandedOut(List<Gift> gifts) {
        // Each gift is recorded in the store before its success event, so listeners already see it
        // marked as handed out.
        for (Gift gift : gifts) {
            store.markHandedOut(gift);
            postGiftHandedOut(gift);
        }
    }

    /**
     * Posts event to say that gift handing out has failed
     *
     * @param errorMessage The reason the hand out has failed
     */
    final void postGiftHandOutFailed(Gift gift, String errorMessage) {
        DralatecUtils.LogError(TAG, "Gift " + gift.ID + " FAILED to hand out: " + errorMessage);

        BusProvider.getInstance().post(new GiftHandOutFailedEvent(gift, errorMessage));

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("giftId", gift.ID);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Unable to create extra data for gift hand out failed event: " + e.getLocalizedMessage());
        }
        GrowHighway.getInstance().sendEvent(GIFT_HAND_OUT_FAILED, extraData);

    }

    void postGiftSendStarted(Gift giftToSend) {
        DralatecUtils.LogDebug(TAG, "Gift to " + giftToSend.ToProfileId + " started send");

        BusProvider.getInstance().post(new GiftSendStartedEvent(giftToSend));

        // The payload carries the recipient rather than giftId, because the ID is assigned only on
        // a successful send response.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("toProvider", giftToSend.ToProvider);
            extraData.put("toProfileId", giftToSend.ToProfileId);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Unable to create extra data for gift send started event: " + e.getLocalizedMessage());
        }
        GrowHighway.getInstance().sendEvent(GIFT_SEND_STARTED, extraData);

    }

    void postGiftSendFinished(Gift sentGift) {
        DralatecUtils.LogDebug(TAG, "Gift to " + sentGift.ToProfileId + " sent");

        BusProvider.getInstance().post(new GiftSendFinishedEvent(sentGift));

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("giftId", sentGift.ID);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Unable to create extra data for gift send finished event: " + e.getLocalizedMessage());
        }
        GrowHighway.getInstance().sendEvent(GIFT_SEND_FINISHED, extraData);

    }

    final void postGiftSendFailed(Gift gift, String errorMessage) {
        DralatecUtils.LogDebug(TAG, "Gift to " + gift.ToProfileId + " failed to send: " + errorMessage);

        BusProvider.getInstance().post(new GiftSendFailedEvent(gift, errorMessage));

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("toProvider", gift.ToProvider);
            extraData.put("toProfileId", gift.ToProfileId);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Unable to create extra data for gift send failed event: " + e.getLocalizedMessage());
        }
        GrowHighway.getInstance().sendEvent(GIFT_SEND_FAILED, extraData);

    }

    /**
     * Checks for all of gifting's dependencies and initializes them if needed, sets <code>waitingForStateSync</code>
     * in case GrowSync will commence a state sync session
     *
     * @return <code>true</code> if all required dependencies were found and initialized as needed, otherwise <code>false</code>.
     */
    private boolean checkDependencies() {
        boolean result = true;

        DralatecUtils.LogDebug(TAG, "Checking gifting dependencies...");

        // Both checks must pass; otherwise no store is created and initialization stops.
        if (!HighwayConnector.isAvailable() ||
                !HighwayConnector.isInitialized()) {
            DralatecUtils.LogError(TAG, "Unable to find all dependencies for Gifting, Gifting will be disabled!");
            result = false;
        } else {
            DralatecUtils.LogDebug(TAG, "All dependencies have been located, gifting will be initialized");

            store = new GiftStore();

            // With state sync available, the first retrieval waits until the sync ends, so gifts
            // are fetched against the synced state.
            if (GrowSync.getInstance().isStateSyncAvailable()) {
                DralatecUtils.LogDebug(TAG, "State sync was detected, will become dependency");

                waitingForStateSync = true;
            }
        }

        return result;
    }

    /**
     * Retrieves gifts for the current DRALATEC UID.
     */
    private synchronized void startRetrieval() {
        // Prevents overlapping retrievals. The flag is cleared from the retrieve or delete
        // callbacks, not here.
        if (retrieving) {
            DralatecUtils.LogDebug(TAG, "Couldn't start gift retrieval, since it's already running");
        } else {
            retrieving = true;

            postRetrievalStarted();

            Thread thread = new Thread(new GiftRetrieveTask(GrowGifting.this));
            // start() runs GiftRetrieveTask on its own thread, so the caller is not blocked by the
            // network request.
            thread.start();
        }
    }

    /**
     * A utility method to check if a server response contains a 403 Permission Denied error. If so,
     * gifting will be shut down.
     *
     * @param response The HTTP response received from backend server
     * @return <code>true</code> if response contains a 403 HTTP status code, otherwise <code>false</code>.
     */
    boolean checkForbiddenStatus(HttpResponse response) {
        boolean result = false;

        // A null response becomes -1, which never matches 403, so the result is false.
        int status = response!=null ? response.getStatusLine().getStatusCode() : -1;

        if (status == HttpStatus.SC_FORBIDDEN) {
            DralatecUtils.LogError(TAG, "This application is not allowed use Gifting, shutting down Gifting!");
            // After this, enabled is false and isReadyToOperate refuses all further sends and
            // retrievals.
            shutDown();

            result = true;
        }

        return result;
    }

    void handOutGifts(List<Gift> gifts) {
        // The retrieve callback calls this only with a non-empty list and clears retrieving itself
        // when the list is empty.
        if (gifts != null && !gifts.isEmpty()) {
            Thread thread = new Thread(new GiftHandOutTask(this, gifts));
            thread.start();
        }
    }

    private void shutDown() {
        DralatecUtils.LogDebug(TAG, "Shutting down Gifting!");

        enabled = false;
        if (store != null) {
            store.shutDown();
        }
        // Once unregistered, UID and state-sync events no longer arrive, so nothing starts a new
        // retrieval.
        BusProvider.getInstance().unregister(GrowGifting.this);
    }

    private void postInitialized() {
        DralatecUtils.LogDebug(TAG, "Grow Gifting is initialized!");

        BusProvider.getInstance().post(new GrowGiftingInitializedEvent());

        GrowHighway.getInstance().sendEvent("gift_init", new JSONObject());

    }
}
