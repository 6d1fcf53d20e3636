// Stand-in for the Highway module's HighwayUidChangedEvent, which ships separately.
package com.dralatec.highway.events;

public class HighwayUidChangedEvent {
}
