/*
 * Bus event posted when a gift's send begins, before the finished or failed event.
 */
package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

public class GiftSendStartedEvent {

	public final Gift gift;

	public GiftSendStartedEvent(Gift gift) {
		this.gift = gift;
	}
}
