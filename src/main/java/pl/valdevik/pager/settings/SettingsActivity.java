/*
 * Shows the preference screen in a fragment and ties the synchronisation switch to the schedule.
 * The three notification checkboxes are enabled only while the switch is on, both when the screen
 * opens and whenever the switch changes. Each change also calls BootReceiver.toggleStartOnBoot to
 * start or stop the alarm and the boot start.
 */
package pl.valdevik.pager.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import java.util.Arrays;
import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;
import pl.valdevik.pager.schedule.BootReceiver;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        setTheme(R.style.ArkaSettingsFragmentStyle);
        // replace swaps any fragment already in the settings_activity container for a fresh
        // SettingsFragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_activity, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The cast requires the synchronisation key to name a SwitchPreference in the
            // preferences XML.
            SwitchPreference switchPreference = (SwitchPreference) getPreferenceManager()
                    .findPreference(getSynchronisationKey());
            controlEnableStateForSynchronisationCategory(switchPreference.isChecked());
            switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A switch delivers its new value as a Boolean, which is unboxed here.
                    boolean enabled = (boolean) newValue;
                    controlEnableStateForSynchronisationCategory(enabled);
                    BootReceiver.toggleStartOnBoot(getActivity(), enabled);
                    // Returning true lets the preference store the new value.
                    return true;
                }
            });
        }

        private String getSynchronisationKey() {
            return getResources().getString(R.string.sp_settings_synchronisation);
        }

        private void controlEnableStateForSynchronisationCategory(boolean enabled) {
            List<Preference> preferences = Arrays.asList(
                    getCheckBoxPreference(R.string.sp_settings_news_notifciation),
                    getCheckBoxPreference(R.string.sp_settings_standings_notifciation),
                    getCheckBoxPreference(R.string.sp_settings_fixtures_notifciation));
            for (Preference preference : preferences) {
                preference.setEnabled(enabled);
            }
        }

        /**
         * Looks the preference up by the string behind the resource id, the same key the
         * preferences XML uses.
         */
        private Preference getCheckBoxPreference(int resourceId) {
            return getPreferenceManager().findPreference(getResources().getString(resourceId));
        }
    }
}
