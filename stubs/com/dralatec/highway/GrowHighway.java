// Stand-in for the Highway module's GrowHighway, which ships separately: holds the current
// Dralatec UID and logs the events that the real module reports to the Highway backend.
package com.dralatec.highway;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.events.HighwayUidChangedEvent;

import org.json.JSONObject;

public class GrowHighway {
    private static final String TAG = "DRALATEC GrowHighway";

    private static GrowHighway instance = null;

    /**
     * Read by HighwayConnector.isInitialized.
     */
    boolean initialized = false;
    private String dralatecUID = null;
    private UIDType uidType = null;

    public static synchronized GrowHighway getInstance() {
        if (instance == null) {
            instance = new GrowHighway();
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public String getDralatecUID() {
        return dralatecUID;
    }

    public UIDType getUIDType() {
        return uidType;
    }

    /**
     * What the game calls when a user logs in.
     */
    public void setDralatecUID(String uid, UIDType type) {
        dralatecUID = uid;
        uidType = type;
        BusProvider.getInstance().post(new HighwayUidChangedEvent());
    }

    public void sendEvent(String name, JSONObject extraData) {
        DralatecUtils.LogDebug(TAG, "Event " + name + " " + extraData);
    }
}
