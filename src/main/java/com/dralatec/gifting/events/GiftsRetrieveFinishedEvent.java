/*
 * Bus event carrying the gifts retrieved for the current user; the list can be empty.
 */
package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

import java.util.List;

public class GiftsRetrieveFinishedEvent {

	public final List<Gift> gifts;

	public GiftsRetrieveFinishedEvent(List<Gift> gifts) {
		this.gifts = gifts;
	}
}
