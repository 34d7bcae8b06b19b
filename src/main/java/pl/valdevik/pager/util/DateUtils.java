/*
 * Formats dates as rough "… ago" text and converts between Date, the database text form and
 * millisecond timestamps.
 */
package pl.valdevik.pager.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = "DateUtils";

    public static String getDateDifference(Date pastDate) {
        Calendar today = Calendar.getInstance();
        Calendar past = Calendar.getInstance();

        today.setTime(new Date());
        past.setTime(pastDate);

        // Each unit is whole-number division of the same difference, so 90 minutes gives minutes
        // 90, hours 1 and "1 hour ago".
        long timeDiff = today.getTimeInMillis() - past.getTimeInMillis();
        long minutes = timeDiff / (60 * 1000);
        long hours = timeDiff / (60 * 60 * 1000);
        long days = timeDiff / (24 * 60 * 60 * 1000);

        String result = "";

        // Thresholds: under 60 minutes, under 24 hours, under 30 days; 30 days or more gives a
        // fixed phrase.
        if (minutes < 60) {
            if (minutes == 1) {
                result = minutes + " minute ago";
            } else {
                result = minutes + " minutes ago";
            }
        } else if (hours < 24) {
            if (hours == 1) {
                result = hours + " hour ago";
            } else {
                result = hours + " hours ago";
            }
        } else if (days < 30) {
            if (days == 1) {
                result = days + " day ago";
            } else {
                result = days + " days ago";
            }
        } else {
            result = "a long time ago..";
        }

        return result;
    }

    public static String dateToDatabaseString(Date date) {
        // Both conversions use the same pattern and the default locale, so a string written here
        // parses back in dbStringToDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static Date dbStringToDate(String dbDateString) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Returns null instead of throwing when the text doesn't match the pattern, so callers
            // must check for null.
            return sdf.parse(dbDateString);
        } catch (Exception e) {
            Log.e(TAG, "Error during date parsing: " + dbDateString);
            return null;
        }
    }

    public static Date timestampToDate(long timestamp) {
        return new Date(timestamp);
    }

    public static long dateToTimestamp(Date date) {
        return date.getTime();
    }
}
