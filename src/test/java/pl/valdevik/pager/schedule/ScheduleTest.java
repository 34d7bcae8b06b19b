/*
 * Tests how background downloads are scheduled. BootReceiver sets an hourly alarm only on boot.
 * Each DownloadScheduler run starts three intent services and leaves one alarm, and nothing starts
 * with no network or with sync off. BootReceiver's trigger-date functions move times out of a
 * night window. Alarms are read from Robolectric's ShadowAlarmManager and started services from
 * the application shadow's queue.
 */
package pl.valdevik.pager.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private Application context;
    /**
     * Shadow of the system AlarmManager, queried for the alarms the receiver and scheduler set.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // the host's networks carry no type names; a device names them
        for (NetworkInfo network : networks()) {
            // The field is private, so ReflectionHelpers writes it; every type other than Wi-Fi is
            // named MOBILE.
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private NetworkInfo[] networks() {
        // setUp and the no-network case both change the networks through this list.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
    }

    @Test
    public void bootSetsTheHourlyAlarmTwoMinutesLater() {
        // USER_PRESENT is not a boot, so no alarm may be set.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(alarms.peekNextScheduledAlarm());

        long before = System.currentTimeMillis();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The receiver reads the clock between the two reads here, so the trigger lies within two
        // minutes after each; for example, before = 1000000 gives a lower bound of 1120000.
        assertTrue(alarm.getTriggerAtMs() >= before + 2 * 60 * 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2 * 60 * 1000);
        // The alarm's PendingIntent must target DownloadScheduler.
        assertEquals(DownloadScheduler.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachAlarmStartsTheThreeBackgroundDownloadsAndReschedules() throws Exception {
        Host.runService(new Intent(context, DownloadScheduler.class));
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so this loop empties the queue;
        // without that, the assertNull after the second run would see these starts.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            assertEquals("backgroundTask", intent.getAction());
            // The short class name is relative to the package, hence the leading dot.
            started.add(intent.getComponent().getShortClassName());
        }
        // The services start in this order: standings, fixtures, then news.
        assertEquals("[.league.standings.StandingsIntentService, .league.fixtures.FixturesIntentService, .news.NewsIntentService]",
                started.toString());
        // After a run, exactly one alarm is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // no network: nothing
        for (NetworkInfo network : networks()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Host.runService(new Intent(context, DownloadScheduler.class));
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void syncOffStartsNothing() throws Exception {
        // The key comes from a string resource, the same one the settings screen uses.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.sp_settings_synchronisation), false).commit();
        Host.runService(new Intent(context, DownloadScheduler.class));
        assertNull(shadowOf(context).getNextStartedService());
        // With sync off, the scheduler sets no alarm either.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void triggersAreMovedOutOfTheQuietHours() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Each pair is input, then expected. Times from 23:00 up to 07:00 move to 07 with the
        // minutes kept, on the next day when the input is before midnight (23:15 becomes 07:15
        // next day, 06:30 becomes 07:30). 22:59 and 07:00 stay as they are.
        String[][] cases = {
                {"2027-03-10 12:30", "2027-03-10 12:30"},
                {"2027-03-10 22:59", "2027-03-10 22:59"},
                {"2027-03-10 23:15", "2027-03-11 07:15"},
                {"2027-03-11 00:10", "2027-03-11 07:10"},
                {"2027-03-11 02:40", "2027-03-11 07:40"},
                {"2027-03-11 06:30", "2027-03-11 07:30"},
                {"2027-03-11 07:00", "2027-03-11 07:00"}};
        for (String[] c : cases) {
            // The input is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], format.format(BootReceiver.getTriggerDate(format.parse(c[0]))));
        }
        // The next trigger is one hour later and then moved: 22:30 plus an hour is 23:30, which
        // becomes 07:30 next day; 12:30 simply becomes 13:30.
        assertEquals("2027-03-11 07:30", format.format(BootReceiver.getNextTriggerDate(format.parse("2027-03-10 22:30"))));
        assertEquals("2027-03-10 13:30", format.format(BootReceiver.getNextTriggerDate(format.parse("2027-03-10 12:30"))));
    }
}
