// Stand-in for the Sync module's StateSyncFinishedEvent, which ships separately.
package com.dralatec.sync.events;

public class StateSyncFinishedEvent {
}
