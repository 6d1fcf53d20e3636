// Stand-in for the Sync module's StateSyncStartedEvent, which ships separately.
package com.dralatec.sync.events;

public class StateSyncStartedEvent {
}
