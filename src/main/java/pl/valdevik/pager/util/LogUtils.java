/*
 * Logs a list's size and then each element on its own line at info level.
 */
package pl.valdevik.pager.util;

import android.util.Log;

import java.util.List;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(List<?> list) {
        Log.i(TAG, "size: " + list.size());
        for (Object object : list) {
            Log.i(TAG, "" + object);
        }
    }
}
