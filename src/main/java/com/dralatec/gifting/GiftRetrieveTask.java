/*
 * A Runnable that sends one gifts/retrieve request through the HighwayConnector singleton, giving
 * the GiftRetrieveCallback this task.
 */
package com.dralatec.gifting;

import com.dralatec.highway.HighwayConnector;

class GiftRetrieveTask implements Runnable {

	final GrowGifting gifting;

	GiftRetrieveTask(GrowGifting gifting) {
		this.gifting = gifting;
	}

	@Override
	public void run() {
		HighwayConnector.getInstance().sendRequest("gifts/retrieve", new GiftRetrieveCallback(this));
	}
}
