package com.dralatec.gifting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable except for ID, which the send response fills in.
 */
public class Gift {

	/**
	 * Null until the send response gives the server's giftId.
	 */
	public String ID;
	public final String FromUID;
	public final int ToProvider;
	public final String ToProfileId;
	public final GiftPayload Payload;

	public Gift(String fromUid, int toProvider, String toProfileId, GiftPayload payload) {
		this.FromUID = fromUid;
		this.ToProvider = toProvider;
		this.ToProfileId = toProfileId;
		this.Payload = payload;
	}

	/**
	 * Throws JSONException when fromUid, toProvider, toProfileId or payload is absent or of the
	 * wrong type.
	 */
	public Gift(JSONObject json) throws JSONException {
		// giftId is optional here: the retrieve callback drops a gift without one.
		this.ID = json.optString("giftId");
		this.FromUID = json.getString("fromUid");
		this.ToProvider = json.getInt("toProvider");
		this.ToProfileId = json.getString("toProfileId");
		this.Payload = new GiftPayload(json.getJSONObject("payload"));
	}
}
