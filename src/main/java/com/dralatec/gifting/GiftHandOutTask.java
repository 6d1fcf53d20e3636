package com.dralatec.gifting;

import com.dralatec.highway.HighwayConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes each retrieved gift on the server; its delete callbacks hand out the deleted ones.
 */
class GiftHandOutTask implements Runnable {

	final GrowGifting gifting;
	final List<Gift> gifts;

	GiftHandOutTask(GrowGifting gifting, List<Gift> gifts) {
		this.gifting = gifting;
		this.gifts = gifts;
	}

	@Override
	public void run() {
		// Shared by every delete callback, which collect the gifts the server deleted.
		List<Gift> deletedGifts = new ArrayList<>();
		// A one-element array so the callbacks can share and change one count, starting at the
		// number of gifts.
		int[] pending = {gifts.size()};
		for (Gift gift : gifts) {
			HighwayConnector.getInstance().sendRequest("gifts/delete",
					new GiftDeleteCallback(this, gift, deletedGifts, pending));
		}
	}
}
