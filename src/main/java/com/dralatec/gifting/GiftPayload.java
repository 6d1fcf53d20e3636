/*
 * Holds what a gift carries (an item ID, an amount and a descriptive flag) and converts it to and
 * from JSON under the keys itemId, amount and descriptive.
 */
package com.dralatec.gifting;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPayload {

	public final String ItemId;
	public final int Amount;
	public final boolean Descriptive;

	public GiftPayload(String itemId, int amount, boolean descriptive) {
		this.ItemId = itemId;
		this.Amount = amount;
		this.Descriptive = descriptive;
	}

	/**
	 * All three keys are required, so a missing or mistyped one throws JSONException, which Gift's
	 * JSON constructor passes on.
	 */
	public GiftPayload(JSONObject json) throws JSONException {
		this.ItemId = json.getString("itemId");
		this.Amount = json.getInt("amount");
		this.Descriptive = json.getBoolean("descriptive");
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("itemId", ItemId);
		json.put("amount", Amount);
		json.put("descriptive", Descriptive);
		return json;
	}
}
