// Stand-in for the Highway module's HighwayConnector, which ships separately. Instead of sending
// requests over HTTP to the Highway server, it answers them in-process as that server would,
// keeping the gifts sent and the users' states that putState was given.
package com.dralatec.highway;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HighwayConnector {

    public interface Callback {
        void fillRequest(JSONObject payload) throws JSONException;

        void onSuccess(JSONObject response);

        void onFailure(String errorMessage, HttpResponse response);
    }

    private static HighwayConnector instance = null;

    private final Map<String, JSONObject> gifts = new LinkedHashMap<>();
    private final Map<String, JSONObject> states = new HashMap<>();
    private int lastGiftId = 0;
    private boolean forbidden = false;

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isInitialized() {
        return GrowHighway.getInstance().initialized;
    }

    public static synchronized HighwayConnector getInstance() {
        if (instance == null) {
            instance = new HighwayConnector();
        }
        return instance;
    }

    /**
     * While true, the server answers 403 to every request.
     */
    public synchronized void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    /**
     * The server's record of a user's state.
     */
    public synchronized void putState(String profileId, JSONObject records) {
        states.put(profileId, records);
    }

    public void sendRequest(String path, Callback callback) {
        JSONObject request = new JSONObject();
        try {
            callback.fillRequest(request);
            request.put("uid", GrowHighway.getInstance().getDralatecUID());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), null);
            return;
        }

        JSONObject response = new JSONObject();
        int status;
        try {
            status = answer(path, request, response);
        } catch (JSONException e) {
            status = HttpStatus.SC_BAD_REQUEST;
        }

        if (status == HttpStatus.SC_OK) {
            callback.onSuccess(response);
        } else {
            callback.onFailure("Highway answered " + status + " to " + path,
                    new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null));
        }
    }

    private synchronized int answer(String path, JSONObject request, JSONObject response) throws JSONException {
        if (forbidden) {
            return HttpStatus.SC_FORBIDDEN;
        }
        String uid = request.optString("uid");
        switch (path) {
            case "gifts/send":
                String giftId = "gift" + (++lastGiftId);
                gifts.put(giftId, new JSONObject()
                        .put("giftId", giftId)
                        .put("fromUid", uid)
                        .put("toProvider", request.getInt("toProvider"))
                        .put("toProfileId", request.getString("toProfileId"))
                        .put("payload", request.getJSONObject("payload")));
                response.put("giftId", giftId);
                return HttpStatus.SC_OK;
            case "gifts/retrieve":
                JSONArray handedOut = request.optJSONArray("handedOutGiftIds");
                JSONArray pending = new JSONArray();
                for (JSONObject gift : gifts.values()) {
                    boolean isHandedOut = false;
                    for (int i = 0; handedOut != null && i < handedOut.length(); i++) {
                        isHandedOut |= handedOut.getString(i).equals(gift.getString("giftId"));
                    }
                    // Here a social user's UID is their profile id.
                    if (gift.getString("toProfileId").equals(uid) && !isHandedOut) {
                        pending.put(gift);
                    }
                }
                response.put("pendingGifts", pending);
                return HttpStatus.SC_OK;
            case "gifts/delete":
                return gifts.remove(request.getString("giftId")) != null ? HttpStatus.SC_OK : HttpStatus.SC_NOT_FOUND;
            case "friends/states":
                JSONArray friendsIds = request.getJSONArray("friendsIds");
                JSONArray friendsStates = new JSONArray();
                for (int i = 0; i < friendsIds.length(); i++) {
                    String profileId = friendsIds.getString(i);
                    if (states.containsKey(profileId)) {
                        friendsStates.put(new JSONObject()
                                .put("profileId", profileId)
                                .put("records", states.get(profileId)));
                    }
                }
                response.put("providerId", request.getInt("providerId"));
                response.put("friendsStates", friendsStates);
                return HttpStatus.SC_OK;
            default:
                return HttpStatus.SC_NOT_FOUND;
        }
    }
}
