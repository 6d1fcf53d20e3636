/*
 * Handles the server's answer to deleting one retrieved gift, for callbacks that share one gifts
 * list and one pending counter. Every answer, success or failure, lowers the counter, and the
 * answer that brings it to zero or below marks the collected gifts handed out and clears the
 * retrieving flag.
 */
package com.dralatec.gifting;

import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConnector;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class GiftDeleteCallback implements HighwayConnector.Callback {

	final GiftHandOutTask handOutTask;

	final Gift gift;
	final List gifts;
	/**
	 * A one-element array, so every sharing callback sees the same count: with 2 pending, the
	 * first answer leaves 1 and the second leaves 0 and finishes.
	 */
	final int[] pending;
	
	GiftDeleteCallback(GiftHandOutTask handOutTask, Gift gift, List gifts, int[] pending) {
		this.handOutTask = handOutTask;
		this.gift = gift;
		this.gifts = gifts;
		this.pending = pending;
	}

	@Override
	public void fillRequest(JSONObject payload) throws JSONException {
		payload.put("giftId", gift.ID);
	}

	@Override
	public void onSuccess(JSONObject response) {
		DralatecUtils.LogDebug(GrowGifting.TAG, "Gift " + gift.ID + " was successfully deleted");
		gifts.add(gift);
		pending[0]--;
		if (pending[0] <= 0) {
			handOutTask.gifting.markGiftsHandedOut(gifts);
			handOutTask.gifting.retrieving = false;
		}
	}

	@Override
	public void onFailure(String errorMessage, HttpResponse response) {
		// A failed gift is reported but never added to gifts, so it is not marked handed out.
		handOutTask.gifting.postGiftHandOutFailed(gift, "Unable to delete received gifts from server: " + errorMessage);
		pending[0]--;
		if (pending[0] <= 0) {
			handOutTask.gifting.markGiftsHandedOut(gifts);
			handOutTask.gifting.retrieving = false;
		}
	}
}
