package com.dralatec.gifting;

import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConnector;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class GiftSendCallback implements HighwayConnector.Callback {
	
	final GiftSendTask toTask;

	GiftSendCallback(GiftSendTask task) {
		this.toTask = task;
	}
	
	@Override
	public void fillRequest(JSONObject payload) throws JSONException {
		payload.put("toProvider", toTask.gift.ToProvider);
		payload.put("toProfileId", toTask.gift.ToProfileId);
		payload.put("payload", toTask.gift.Payload.toJSONObject());
	}
	
	@Override
	public void onSuccess(JSONObject response) {
		DralatecUtils.LogDebug(GrowGifting.TAG, "Got a success response for sendGift!");
		
		// The store records the gift before its server ID is assigned from the response.
		toTask.gifting.store.markSent(toTask.gift);
		
		// optString returns an empty string when the response has no giftId; no exception is
		// thrown.
		toTask.gift.ID = response.optString("giftId");
		toTask.gifting.postGiftSendFinished(toTask.gift);
	}

	@Override
	public void onFailure(String errorMessage, HttpResponse response) {
		toTask.gifting.postGiftSendFailed(toTask.gift, errorMessage);
		// The failed event is posted first; a 403 response then shuts gifting down.
		toTask.gifting.checkForbiddenStatus(response);
	}
}
