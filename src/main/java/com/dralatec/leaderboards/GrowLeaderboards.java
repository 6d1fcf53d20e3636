/*
 * Runs the friends-states query through a lazily created singleton: fetchFriendsStates validates
 * the provider, posts a started event and hands the request to a background thread, whose listener
 * reports back through postFetchFinished or postFetchFailed. A single disabled flag blocks every
 * later fetch; it is set when dependencies are missing at construction or when the server answers
 * 403, and nothing in this class clears it.
 */
package com.dralatec.leaderboards;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConnector;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowLeaderboards {
    private static final String TAG = "DRALATEC GrowLeaderboards";

    private static GrowLeaderboards instance = null;

    /**
     * Volatile because handleForbidden can set it outside the synchronized methods, and later
     * fetch calls must see that write.
     */
    private volatile boolean queryDisabled = false;
    /**
     * Stays null when dependencies are missing; fetchFriendsStates then never reaches it, because
     * the constructor has already disabled the query.
     */
    private ProviderValidator validator = null;

    /**
     * The dependency check runs once, at the first getInstance, so initializing the connector
     * afterwards does not re-enable the query.
     */
    public GrowLeaderboards() {
        DralatecUtils.LogDebug(TAG, "Grow Leaderboards is initializing...");
        if (!checkDependencies()) {
            shutDown();
        }
    }

    private void postFetchStarted(int providerId) {
        DralatecUtils.LogDebug(TAG, "Query friends states started for " + providerId);

        BusProvider.getInstance().post(new FetchFriendsStatesStartedEvent(providerId));
    }

    void postFetchFailed(int providerId, String errorMessage) {
        DralatecUtils.LogDebug(TAG, "Query friends states failed for " + providerId + ": " + errorMessage);

        BusProvider.getInstance().post(new FetchFriendsStatesFailedEvent(providerId, errorMessage));
    }

    void postFetchFinished(int providerId, JSONArray friendsStates) {
        DralatecUtils.LogDebug(TAG, "Query friends states finished for " + providerId);

        // Entries that fail to parse are logged and skipped, so three entries with one malformed
        // yield a two-element list; a null array still yields a finished event with an empty list.
        List<FriendState> friends = new ArrayList<FriendState>();
        if (friendsStates != null) {
            for (int i = 0; i < friendsStates.length(); ++i) {
                try {
                    JSONObject friendStateJson = friendsStates.getJSONObject(i);

                    FriendState friendState = new FriendState(friendStateJson);

                    friends.add(friendState);
                } catch (JSONException e) {
                    DralatecUtils.LogError(TAG, "Unable to parse user from the server: "
                            + e.getLocalizedMessage());
                }

            }
        }

        BusProvider.getInstance().post(new FetchFriendsStatesFinishedEvent(providerId, friends));
    }

    private synchronized boolean canStartOperation() {
        boolean canStart = true;
        if (queryDisabled) {
            DralatecUtils.LogError(TAG, "Unable to start operation, since query is disabled");
            canStart = false;
        }
        return canStart;
    }

    // A 403 from the server means this app may not use Query, so it is shut down for good
    boolean handleForbidden(HttpResponse response) {
        // -1 stands for no response, so a null response never matches 403 and leaves the query
        // enabled.
        int respStatus = -1;
        if (response != null) {
            respStatus = response.getStatusLine().getStatusCode();
        }
        boolean result = false;
        if (respStatus == HttpStatus.SC_FORBIDDEN) {
            DralatecUtils.LogError(TAG, "This application is not allowed use Query, shutting down Query!");
            shutDown();
            result = true;
        }
        return result;
    }

    private void shutDown() {
        DralatecUtils.LogDebug(TAG, "Shutting Query down!");
        queryDisabled = true;
    }

    private boolean checkDependencies() {
        DralatecUtils.LogDebug(TAG, "Checking Query dependencies...");
        boolean depsAreOk = true;
        if (HighwayConnector.isInitialized()) {
            DralatecUtils.LogDebug(TAG, "All dependencies have been located, Query will be initialized");
            validator = new ProviderValidator();
        } else {
            DralatecUtils.LogError(TAG, "Unable to find all dependencies for Query, Query will be disabled!");
            depsAreOk = false;
        }
        return depsAreOk;
    }

    /**
     * Synchronized on the class so that concurrent first calls build only one instance.
     */
    public synchronized static GrowLeaderboards getInstance() {
        if (instance == null) instance = new GrowLeaderboards();

        return instance;
    }

    /**
     * Returns true only when the background task was launched; on false, whether disabled or with
     * an invalid provider, no bus event is posted.
     */
    public synchronized boolean fetchFriendsStates(int providerId, List<String> friendIds) {
        boolean started = false;
        if (canStartOperation()) {
            if (!validator.isValidProvider(providerId)) {
                DralatecUtils.LogError(TAG, "Unable to start fetch friends' state query, since provider: "
                        + providerId + " is not valid");
            }
            else {
                // Posted before the thread is created, so it comes ahead of any result the task
                // reports.
                postFetchStarted(providerId);
                (new Thread(new FetchFriendsStatesTask(this, providerId, friendIds))).start();
                started = true;
            }
        }
        return started;
    }
}
