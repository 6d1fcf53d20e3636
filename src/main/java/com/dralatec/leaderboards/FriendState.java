package com.dralatec.leaderboards;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's state as the server holds it: their records, by name.
 */
public class FriendState {
    public final String ProfileId;
    /**
     * A HashMap, so the records keep no order from the response.
     */
    public final Map<String, Double> Records = new HashMap<String, Double>();

    public FriendState(JSONObject json) throws JSONException {
        // Both keys are required, so a malformed entry throws and is skipped by the caller.
        ProfileId = json.getString("profileId");
        JSONObject records = json.getJSONObject("records");
        Iterator<String> names = records.keys();
        while (names.hasNext()) {
            String name = names.next();
            // getDouble also takes integer values, so a record of 1200 is stored as 1200.0.
            Records.put(name, records.getDouble(name));
        }
    }
}
