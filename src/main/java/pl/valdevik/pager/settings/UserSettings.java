/*
 * Reads and writes the user's choices in the app's default SharedPreferences, with each key taken
 * from a string resource. Synchronisation defaults to on and acts as a master switch: every
 * notification check returns false while it is off. Set-valued options fall back to every value in
 * a resource array when nothing is stored. Writes use commit, which saves before returning.
 */
package pl.valdevik.pager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import pl.valdevik.pager.R;

public class UserSettings {

    /**
     * A stored number below this makes shouldShowSettingsOnStart true, so raising it shows the
     * settings once more to every user.
     */
    private static final int SETTINGS_SHOW_VERSION = 3;

    private Context context;

    public UserSettings(Context context) {
        this.context = context;
    }

    public Set<String> getInformationCategoriesNotificationEnabled() {
        Set<String> enabledCategories = getSharedPreferences()
                .getStringSet(getInformationCategoriesNotificationEnabledKey(), null);

        // Null means the user never saved a choice, which counts as all categories on; an empty
        // stored set stays empty.
        if (enabledCategories == null) {
            return getAllInformationCategories();
        }

        return enabledCategories;
    }

    public Set<String> getEnabledFixturesOptionsNotification() {
        Set<String> fixturesOptions = getSharedPreferences()
                .getStringSet(getFixturesOptionsNotificationKey(), null);

        // As with categories, a missing value means every fixtures option from the resource array
        // is on.
        if (fixturesOptions == null) {
            return getAllFixturesOptions();
        }

        return fixturesOptions;
    }

    public boolean shouldShowSettingsOnStart() {
        int lastVersionSettingsWasShownOnStart = getSharedPreferences()
                .getInt(getSettingsFirstTimeShowKey(), 0);

        // Example: no stored value reads as 0, and 0 < 3 is true; once 3 is stored, it is false.
        return lastVersionSettingsWasShownOnStart < SETTINGS_SHOW_VERSION;
    }

    public void saveSettingsOnStartAlreadyShownForCurrentVersion() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(getSettingsFirstTimeShowKey(), SETTINGS_SHOW_VERSION);
        editor.commit();
    }

    public boolean isNewsNotificationEnabled() {
        SharedPreferences sp = getSharedPreferences();
        if (!isSynchronisationEnabled()) {
            return false;
        }

        // Each notification defaults to on when never set, but only counts while synchronisation
        // is on.
        return sp.getBoolean(
                context.getString(R.string.sp_settings_news_notifciation),
                true);
    }

    public boolean isStandingsNotificationEnabled() {
        SharedPreferences sp = getSharedPreferences();

        if (!isSynchronisationEnabled()) {
            return false;
        }

        return sp.getBoolean(
                context.getString(R.string.sp_settings_standings_notifciation),
                true);
    }

    public boolean isFixturesNotificationEnabled() {
        SharedPreferences sp = getSharedPreferences();
        if (!isSynchronisationEnabled()) {
            return false;
        }

        return sp.getBoolean(
                context.getString(R.string.sp_settings_fixtures_notifciation),
                true);
    }

    public boolean isSynchronisationEnabled() {
        SharedPreferences sp = getSharedPreferences();
        boolean enabled = sp.getBoolean(
                context.getString(R.string.sp_settings_synchronisation),
                true);
        return enabled;
    }

    public int getArticleTextSize() {
        SharedPreferences sp = getSharedPreferences();
        // Defaults to 100 when no size was saved.
        return sp.getInt(context.getString(R.string.sp_settings_article_text_size), 100);
    }

    public void saveArticleTextSize(int textSize) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(context.getString(R.string.sp_settings_article_text_size), textSize);
        editor.commit();
    }

    public boolean wasUserNotifiedAboutPossibilityToChangeFontSizeInNews() {
        SharedPreferences sp = getSharedPreferences();
        boolean shown = sp.getBoolean(context.getString(R.string.sp_settings_hint_news_change_font_size), false);

        // The first call finds no flag, stores true and returns false; every later call returns
        // true, so asking consumes the hint.
        if (!shown) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(context.getString(R.string.sp_settings_hint_news_change_font_size), true);
            editor.commit();
            return false;
        }

        return true;
    }

    private String getInformationCategoriesNotificationEnabledKey() {
        return context.getString(R.string.sp_settings_information_notification_categories);
    }

    private String getSettingsFirstTimeShowKey() {
        return context.getString(R.string.sp_settings_show_settings_on_start);
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds a new set on each call, so callers may change it without touching the resource.
     */
    private Set<String> getAllInformationCategories() {
        Set<String> all = new HashSet<>();
        String[] allInArray = context.getResources().getStringArray(R.array.information_categories_values);
        Collections.addAll(all, allInArray);
        return all;
    }

    private Set<String> getAllFixturesOptions() {
        Set<String> all = new HashSet<>();
        String[] allInArray = context.getResources().getStringArray(R.array.fixturies_options_values);
        Collections.addAll(all, allInArray);
        return all;
    }

    private String getFixturesOptionsNotificationKey() {
        return context.getString(R.string.sp_settings_fixtures_notifciation_options);
    }
}
