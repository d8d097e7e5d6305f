package com.meizu.statsapp.v3.lib.plugin.vccoffline.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline event store without an open database: reads answer empty, as its other reads do.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineEventStoreTest {

    @Test
    public void countingEventsWithNoOpenDatabaseGivesZero() {
        assertEquals(0, new OfflineEventStore().getEventCount("com.example.app"));
    }
}
