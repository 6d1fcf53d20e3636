/*
 * Bus event carrying a gift whose send failed, with the error message.
 */
package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

public class GiftSendFailedEvent {

	public final Gift gift;
	public final String errorMessage;

	public GiftSendFailedEvent(Gift gift, String errorMessage) {
		this.gift = gift;
		this.errorMessage = errorMessage;
	}
}
