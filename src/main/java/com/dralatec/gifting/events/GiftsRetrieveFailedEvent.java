/*
 * Bus event posted when retrieving gifts fails, with the error message.
 */
package com.dralatec.gifting.events;

public class GiftsRetrieveFailedEvent {

	public final String errorMessage;

	public GiftsRetrieveFailedEvent(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
