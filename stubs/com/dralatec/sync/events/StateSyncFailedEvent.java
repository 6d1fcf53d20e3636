// Stand-in for the Sync module's StateSyncFailedEvent, which ships separately.
package com.dralatec.sync.events;

public class StateSyncFailedEvent {
}
