/*
 * Tests three helpers: LogUtils.log output captured by Robolectric's ShadowLog,
 * SyncUtils.isSyncNecessary's age threshold and DateUtils.getDateDifference's wording.
 */
package pl.valdevik.pager.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * 60000 milliseconds.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void logsTheSizeThenEachElement() {
        LogUtils.log(Arrays.asList("Arka", 3));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            lines.add(item.msg);
        }
        // The size comes first, then each element in order; the number 3 is logged as "3".
        assertEquals("[size: 2, Arka, 3]", lines.toString());
    }

    @Test
    public void syncIsNecessaryNeverSyncedOrAfterFifteenMinutes() {
        long now = System.currentTimeMillis();
        assertTrue(SyncUtils.isSyncNecessary(null));
        // null counts as never synced. Fourteen minutes is too recent and sixteen is enough, so
        // the threshold lies between them.
        assertFalse(SyncUtils.isSyncNecessary(new Date(now - 14 * MINUTE)));
        assertTrue(SyncUtils.isSyncNecessary(new Date(now - 16 * MINUTE)));
    }

    @Test
    public void dateDifferenceInWholeUnits() {
        long now = System.currentTimeMillis();
        // The extra second keeps the age above the whole minute while the test runs. Units are
        // truncated: 90 minutes gives "1 hour" and 49 hours gives "2 days".
        assertEquals("1 minute ago", DateUtils.getDateDifference(new Date(now - MINUTE - 1000)));
        assertEquals("59 minutes ago", DateUtils.getDateDifference(new Date(now - 59 * MINUTE - 1000)));
        assertEquals("1 hour ago", DateUtils.getDateDifference(new Date(now - 90 * MINUTE)));
        assertEquals("2 days ago", DateUtils.getDateDifference(new Date(now - 49 * 60 * MINUTE)));
        assertEquals("a long time ago..", DateUtils.getDateDifference(new Date(now - 30L * 24 * 60 * MINUTE)));
    }
}
