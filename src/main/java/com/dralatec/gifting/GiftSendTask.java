/*
 * A Runnable that sends one gifts/send request, giving the GiftSendCallback this task so that it
 * can reach both the gifting instance and the gift.
 */
package com.dralatec.gifting;

import com.dralatec.highway.HighwayConnector;

class GiftSendTask implements Runnable {

	final GrowGifting gifting;
	final Gift gift;

	GiftSendTask(GrowGifting gifting, Gift gift) {
		this.gifting = gifting;
		this.gift = gift;
	}

	@Override
	public void run() {
		HighwayConnector.getInstance().sendRequest("gifts/send", new GiftSendCallback(this));
	}
}
