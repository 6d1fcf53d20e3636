/*
 * Carries one friends-states request for the leaderboards object: fillRequest supplies the request
 * body, and the server's answer becomes a finished or failed bus event.
 */
package com.dralatec.leaderboards;

import com.dralatec.highway.HighwayConnector;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FetchFriendsStatesListener implements HighwayConnector.Callback {
    private final FetchFriendsStatesTask task;

    FetchFriendsStatesListener(FetchFriendsStatesTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(String errorMessage, HttpResponse response) {
        // A 403 is checked before the failure is posted, so the query is already disabled when
        // subscribers learn of the failure.
        task.leaderboards.handleForbidden(response);
        task.leaderboards.postFetchFailed(task.providerId, errorMessage);
    }

    @Override
    public void onSuccess(JSONObject responseJson) {
        // optInt yields 0 when the server omits the provider id, and a missing array reaches
        // postFetchFinished as null, giving an empty friends list.
        task.leaderboards.postFetchFinished(responseJson.optInt("providerId"),
                responseJson.optJSONArray("friendsStates"));
    }

    @Override
    public void fillRequest(JSONObject json) throws JSONException {
        json.put("providerId", task.providerId);
        json.put("friendsIds", new JSONArray(task.friendIds));
    }
}
