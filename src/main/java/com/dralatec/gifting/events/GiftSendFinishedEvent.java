/*
 * Bus event for a sent gift, whose ID by then holds the server's giftId.
 */
package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

public class GiftSendFinishedEvent {

	public final Gift gift;

	public GiftSendFinishedEvent(Gift gift) {
		this.gift = gift;
	}
}
