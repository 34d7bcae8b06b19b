/*
 * Decides whether data is old enough to download again.
 */
package pl.valdevik.pager.util;

import android.util.Log;

import java.util.Date;

public class SyncUtils {

    private static final String TAG = "SyncUtils";
    private final static int FIFTEEN_MINUTES_IN_MILLIS = 15 * 60 * 1000;

    /**
     * Null means never synced, so sync is needed; otherwise only more than fifteen minutes counts,
     * so exactly 900000 ms returns false.
     */
    public static boolean isSyncNecessary(Date lastSyncDate) {
        if (lastSyncDate == null) {
            Log.i(TAG, "first synchronization");
            return true;
        }

        Date nowDate = new Date();
        long difference = nowDate.getTime() - lastSyncDate.getTime();

        Log.i(TAG, "last synchronization was " + difference / 1000 + " seconds ago");

        if (difference > FIFTEEN_MINUTES_IN_MILLIS) {
            return true;
        }

        return false;
    }


}
