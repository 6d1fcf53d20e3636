/*
 * Sends one gift's target and payload, then records the send and takes the server-assigned gift ID
 * before reporting success, or reports failure and checks for a forbidden status.
 */
package com.dralatec.gifting;

import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConnector;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class GiftSendCallback implements HighwayConnector.Callback {
	
	final GiftSendTask task;

	GiftSendCallback(GiftSendTask task) {
		this.task = task;
	}
	
	@Override
	public void fillRequest(JSONObject payload) throws JSONException {
		payload.put("toProvider", task.gift.ToProvider);
		payload.put("toProfileId", task.gift.ToProfileId);
		payload.put("payload", task.gift.Payload.toJSONObject());
	}
	
	@Override
	public void onSuccess(JSONObject response) {
		DralatecUtils.LogDebug(GrowGifting.TAG, "Got a success response for sendGift!");
		
		// The store records the gift before its ID is set from the response.
		task.gifting.store.markSent(task.gift);
		
		// optString yields an empty string when the response has no giftId.
		task.gift.ID = response.optString("giftId");
		task.gifting.postGiftSendFinished(task.gift);
	}

	@Override
	public void onFailure(String errorMessage, HttpResponse response) {
		task.gifting.postGiftSendFailed(task.gift, errorMessage);
		task.gifting.checkForbiddenStatus(response);
	}
}
