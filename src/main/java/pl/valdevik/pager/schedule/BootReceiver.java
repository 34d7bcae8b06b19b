/*
 * Keeps one repeating, roughly hourly alarm that starts the DownloadScheduler service, and decides
 * when that alarm first fires. Every path ends in setupRepeating, which registers a PendingIntent
 * under a fixed request code. findPendingIntent looks up that same PendingIntent without creating
 * one, so both must build matching intents for an active schedule to be found. After boot the
 * first run comes two minutes later. runScheduler instead waits an hour and moves night times into
 * the 07:00 to 23:00 window. toggleStartOnBoot turns the boot receiver and the schedule on or off
 * together.
 */
package pl.valdevik.pager.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Delay from boot to the first download: 2 × 60 × 1000 = 120000 ms, two minutes.
     */
    public static final int TIME_OFFSET_MILLIS = 2 * 60 * 1000;

    /**
     * Shared by setupRepeating and findPendingIntent; the lookup only matches if both use this
     * code.
     */
    private static final int REQUEST_CODE = 10;
    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast is ignored. The boot start time skips getTriggerDate, so it can fall
        // at night.
        if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            return;
        }
        setupRepeating(context, new Date().getTime() + TIME_OFFSET_MILLIS);
    }

    public static void ensureSchedulerIsActive(Context context) {
        writeLog(context, "ensureSchedulerIsActive");
        // Non-null only while a PendingIntent for the download intent exists, which is taken to
        // mean the schedule is running.
        final PendingIntent existingIntent = findPendingIntent(context);
        if (existingIntent == null) {
            writeLog(context, "ensureSchedulerIsActive - scheduler not active");
            runScheduler(context);
        }
    }

    public static void runScheduler(Context context) {
        writeLog(context, "runScheduler");
        setupRepeating(context, getNextTriggerDate(new Date()).getTime());
    }

    public static void toggleStartOnBoot(Context context, boolean startOnBootUp) {
        final AlarmManager alarmManager = getAlarmManager(context);
        // Enabling or disabling the receiver component decides whether it gets the boot broadcast
        // at all.
        toggleBootReceiver(context, startOnBootUp);
        PendingIntent existingIntent = findPendingIntent(context);

        writeLog(context, "toggleStartOnBoot - enabled: " + startOnBootUp);
        if (startOnBootUp) {
            if (existingIntent == null) {
                writeLog(context, "toggleStartOnBoot - start new one");
                runScheduler(context);
            } else {
                writeLog(context, "" + existingIntent);
            }
        } else {
            if (existingIntent != null) {
                writeLog(context, "toggleStartOnBoot - stopping existing");
                writeLog(context, "" + existingIntent);
                // Cancels the alarm and the PendingIntent, so findPendingIntent returns null
                // afterwards and turning sync on again starts a new schedule.
                alarmManager.cancel(existingIntent);
                existingIntent.cancel();
            }
        }
    }

    private static void toggleBootReceiver(Context context, boolean enable) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        int state;
        if (enable) {
            Log.d(TAG, "Start on Boot - enabled");
            state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            Log.d(TAG, "Start on Boot - disabled");
            state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    private static void setupRepeating(Context context, long firstTriggerDate) {
        writeLog(context, "setupRepeating - " + new Date(firstTriggerDate));
        Intent downloadSchedulerIntent = createDownloadIntent(context);

        AlarmManager alarmManager = getAlarmManager(context);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // intent, so repeated calls replace the alarm rather than add a second one.
        PendingIntent newIntent = PendingIntent.getService(context, REQUEST_CODE, downloadSchedulerIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP wakes the device at a wall-clock time, and the system may shift each inexact
        // hourly repeat.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTriggerDate, getInterval(), newIntent);
    }

    private static PendingIntent findPendingIntent(Context context) {
        Intent downloadSchedulerIntent = createDownloadIntent(context);
        // FLAG_NO_CREATE makes this return null instead of creating a PendingIntent when none
        // matches.
        return PendingIntent.getService(context, REQUEST_CODE, downloadSchedulerIntent, PendingIntent.FLAG_NO_CREATE);
    }

    static Date getNextTriggerDate(Date now) {
        Calendar calendar = Calendar.getInstance();
        // Example: at 22:30 this gives 23:30, which getTriggerDate then moves to 07:30 the next
        // morning.
        long longResult = now.getTime() + getInterval();
        calendar.setTimeInMillis(longResult);
        return getTriggerDate(calendar.getTime());
    }

    static Date getTriggerDate(Date date) {
        final int LAST_SYNCHRONISATION_HOUR = 23;
        final int FIRST_SYNCHRONISATION_HOUR = 7;
        Calendar calendar = Calendar.getInstance();

        long timestamp = date.getTime();
        calendar.setTimeInMillis(timestamp);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Times from 23:00 through 06:59 are moved into the day window, keeping their minutes and
        // seconds.
        if (hour < FIRST_SYNCHRONISATION_HOUR || hour >= LAST_SYNCHRONISATION_HOUR) {
            // From 23:xx this is 24 − 23 + 7 = 8 hours, landing on 07:xx the next day.
            int hoursToAdd = 24 - LAST_SYNCHRONISATION_HOUR + FIRST_SYNCHRONISATION_HOUR;

            if (hour < FIRST_SYNCHRONISATION_HOUR) {
                // Example: 03:15 gives hour 4, then 7 + 1 − 4 = 4 hours, so 07:15; the shift is
                // always 7 minus the original hour.
                hour += 1;
                hoursToAdd = FIRST_SYNCHRONISATION_HOUR + 1 - hour;
            }

            long timestampWithHoursToAdd = timestamp + (hoursToAdd * 60 * 60 * 1000);
            calendar.setTimeInMillis(timestampWithHoursToAdd);
        }

        return calendar.getTime();
    }

    private static void writeLog(Context context, String message) {
        Log.i(TAG, message);
    }

    private static Intent createDownloadIntent(Context context) {
        return new Intent(context, DownloadScheduler.class);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static long getInterval() {
        return AlarmManager.INTERVAL_HOUR;
    }
}
