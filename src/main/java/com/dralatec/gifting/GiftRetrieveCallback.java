/*
 * Parses the server's list of pending gifts, reports it, and either hands the gifts out or ends
 * retrieval when none came back. A failed request is reported and its HTTP response checked for a
 * forbidden status.
 */
package com.dralatec.gifting;

import android.text.TextUtils;

import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConnector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiftRetrieveCallback implements HighwayConnector.Callback {

	final GiftRetrieveTask task;

	GiftRetrieveCallback(GiftRetrieveTask task) {
		this.task = task;
	}

	@Override
	public void fillRequest(JSONObject payload) {
		task.gifting.store.fillRetrievePayload(payload);
	}

	@Override
	public void onSuccess(JSONObject response) {
		try {
			DralatecUtils.LogDebug(GrowGifting.TAG, "Gifts retrieval was successful " + response.toString());

			JSONArray array = response.getJSONArray("pendingGifts");

			List<Gift> retrievedGifts = new ArrayList<>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject giftJson = array.getJSONObject(i);

				Gift gift = new Gift(giftJson);
				// Entries without an ID are dropped, since the delete request later sends the ID.
				if (!TextUtils.isEmpty(gift.ID))
					retrievedGifts.add(gift);
			}

			task.gifting.postGiftsRetrieved(retrievedGifts);

			// With gifts, the retrieving flag is cleared later by the delete callbacks; with none,
			// nothing else would clear it, so it is cleared here.
			if (!retrievedGifts.isEmpty()) {
				task.gifting.handOutGifts(retrievedGifts);
			} else {
				task.gifting.retrieving = false;
			}

		} catch (JSONException error) {
			task.gifting.postGiftsRetrieveFailed("Unable to get gifts from server " + error.getLocalizedMessage());
		}
	}

	@Override
	public void onFailure(String errorMessage, HttpResponse response) {
		task.gifting.postGiftsRetrieveFailed(errorMessage);
		// A 403 status shuts gifting down.
		task.gifting.checkForbiddenStatus(response);
	}
}
