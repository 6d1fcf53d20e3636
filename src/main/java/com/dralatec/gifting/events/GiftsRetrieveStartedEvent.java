/*
 * Bus event with no data, posted when a gift retrieval begins.
 */
package com.dralatec.gifting.events;

public class GiftsRetrieveStartedEvent {
}
