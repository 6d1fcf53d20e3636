package com.dralatec.gifting;

import android.text.TextUtils;

import com.dralatec.DralatecUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gifting's internal cache of the gifts sent and the IDs of the gifts handed out.
 */
class GiftStore {

	/**
	 * Starts true; only shutDown clears it, and nothing sets it back.
	 */
	private boolean ready = true;
	private final List<Gift> sentGifts = new ArrayList<>();
	private final Set<String> handedOutGiftIds = new LinkedHashSet<>();

	boolean isReady() {
		return ready;
	}

	/**
	 * A gift is approved when it names a recipient profile, an item and an amount above 0.
	 */
	boolean approve(Gift gift) {
		// TextUtils.isEmpty treats null and "" alike, so either one fails approval.
		return !TextUtils.isEmpty(gift.ToProfileId) && gift.Payload != null &&
				!TextUtils.isEmpty(gift.Payload.ItemId) && gift.Payload.Amount > 0;
	}

	void markSent(Gift gift) {
		sentGifts.add(gift);
	}

	void markHandedOut(Gift gift) {
		// A set, so handing out the same ID twice keeps one entry; insertion order carries into
		// the payload.
		handedOutGiftIds.add(gift.ID);
	}

	/**
	 * Tells the server which gifts were already handed out, so that it leaves them out.
	 */
	void fillRetrievePayload(JSONObject payload) {
		try {
			// On a JSONException this is only logged, and the payload goes without the key.
			payload.put("handedOutGiftIds", new JSONArray(handedOutGiftIds));
		} catch (JSONException e) {
			DralatecUtils.LogError(GrowGifting.TAG, "Unable to fill the retrieve payload: " + e.getLocalizedMessage());
		}
	}

	void shutDown() {
		sentGifts.clear();
		handedOutGiftIds.clear();
		ready = false;
	}
}
