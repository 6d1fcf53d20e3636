/*
 * Bus event carrying a gift that was handed out to the current user.
 */
package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

public class GiftHandOutSuccessEvent {

	public final Gift gift;

	public GiftHandOutSuccessEvent(Gift gift) {
		this.gift = gift;
	}
}
