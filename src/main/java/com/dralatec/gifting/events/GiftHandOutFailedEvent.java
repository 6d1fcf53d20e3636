/*
 * Bus event naming a gift that could not be handed out, with the error message.
 */
package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

public class GiftHandOutFailedEvent {

	public final Gift gift;
	public final String errorMessage;

	public GiftHandOutFailedEvent(Gift gift, String errorMessage) {
		this.gift = gift;
		this.errorMessage = errorMessage;
	}
}
