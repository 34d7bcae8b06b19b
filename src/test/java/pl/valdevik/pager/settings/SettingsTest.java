/*
 * Tests the settings screen and the UserSettings defaults. The first test calls the
 * synchronisation switch's change listener directly, first with false and then with true. It
 * checks that the listener disables and enables the notification switches, sets BootReceiver's
 * component state and removes or sets the alarm. The second test reads UserSettings on fresh
 * preferences and checks its defaults and its one-shot flags. It also checks that sync off
 * overrides every notification kind.
 */
package pl.valdevik.pager.settings;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;
import pl.valdevik.pager.schedule.BootReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void syncSwitchGovernsNotificationSwitchesBootReceiverAndAlarm() {
        // Runs before the activity is built, so switching sync off below acts on whatever this
        // call set up.
        BootReceiver.ensureSchedulerIsActive(context);
        // setup drives the activity through create, start and resume, so the fragment and its
        // preferences exist.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.settle();
        // The fragment is found by its container id.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_activity);
        // Six preferences sit at the top level of the screen.
        assertEquals(6, fragment.getPreferenceScreen().getPreferenceCount());
        SwitchPreference sync = (SwitchPreference) preference(fragment, R.string.sp_settings_synchronisation);
        assertTrue(sync.isChecked());
        assertTrue(preference(fragment, R.string.sp_settings_news_notifciation).isEnabled());
        assertNotNull(preference(fragment, R.string.sp_settings_information_notification_categories));
        assertNotNull(preference(fragment, R.string.sp_settings_fixtures_notifciation_options));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // Calling the listener directly leaves the switch's checked state unchanged; true means
        // the change is accepted.
        assertTrue(sync.getOnPreferenceChangeListener().onPreferenceChange(sync, false));
        for (int key : new int[]{R.string.sp_settings_news_notifciation, R.string.sp_settings_standings_notifciation,
                R.string.sp_settings_fixtures_notifciation}) {
            assertFalse(preference(fragment, key).isEnabled());
        }
        // Sync off disables the BootReceiver component in the PackageManager, so boots no longer
        // reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
        // Any alarm is cancelled, leaving none.
        assertEquals(0, alarms.getScheduledAlarms().size());

        assertTrue(sync.getOnPreferenceChangeListener().onPreferenceChange(sync, true));
        // One of the three switches is checked as a sample after sync is turned back on.
        assertTrue(preference(fragment, R.string.sp_settings_fixtures_notifciation).isEnabled());
        // Sync on enables the receiver again and schedules exactly one alarm.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void userSettingsDefaults() {
        UserSettings settings = new UserSettings(context);
        // Defaults on empty preferences: four information categories and three fixture options.
        assertEquals(new HashSet<>(Arrays.asList("game_home", "game_away", "promotion", "news")),
                settings.getInformationCategoriesNotificationEnabled());
        assertEquals(new HashSet<>(Arrays.asList("datetime_changes", "referee", "tickets_available")),
                settings.getEnabledFixturesOptionsNotification());
        assertTrue(settings.isSynchronisationEnabled());
        assertTrue(settings.isNewsNotificationEnabled() && settings.isStandingsNotificationEnabled() && settings.isFixturesNotificationEnabled());
        assertEquals(100, settings.getArticleTextSize());
        // The first read returns false and also records the flag, so the next read returns true.
        assertFalse(settings.wasUserNotifiedAboutPossibilityToChangeFontSizeInNews());
        assertTrue(settings.wasUserNotifiedAboutPossibilityToChangeFontSizeInNews());
        assertTrue(settings.shouldShowSettingsOnStart());
        // Saving marks the settings as shown, and shouldShowSettingsOnStart then turns false.
        settings.saveSettingsOnStartAlreadyShownForCurrentVersion();
        assertFalse(settings.shouldShowSettingsOnStart());

        // with sync off every notification kind is off, whatever is stored
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.sp_settings_synchronisation), false).commit();
        // All three notification kinds read as off, although their own values were never changed.
        assertFalse(settings.isNewsNotificationEnabled() || settings.isStandingsNotificationEnabled() || settings.isFixturesNotificationEnabled());
    }

    /**
     * Looks a preference up by the text of a string resource, which is its key.
     */
    private Preference preference(PreferenceFragment fragment, int key) {
        return fragment.findPreference(context.getString(key));
    }
}
