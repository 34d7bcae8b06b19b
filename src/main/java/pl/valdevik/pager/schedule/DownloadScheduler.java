/*
 * Runs each time the schedule alarm fires, on the IntentService worker thread. It stops unless
 * synchronisation is enabled and a Wi-Fi or mobile connection is up. Otherwise it starts the
 * standings, fixtures and news download services and re-arms the alarm.
 */
package pl.valdevik.pager.schedule;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import pl.valdevik.pager.league.fixtures.FixturesIntentService;
import pl.valdevik.pager.league.standings.StandingsIntentService;
import pl.valdevik.pager.news.NewsIntentService;
import pl.valdevik.pager.settings.UserSettings;
import pl.valdevik.pager.util.InternetUtils;

public class DownloadScheduler extends IntentService {

    private static final String TAG = "DownloadScheduler";
    public static final String BACKGROUND_TASK = "backgroundTask";

    public DownloadScheduler() {
        super("DownloadScheduler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent");
        final UserSettings userSettings = new UserSettings(this);

        if (!userSettings.isSynchronisationEnabled()) {
            Log.i(TAG, "Stopping - Synchronisation disabled");
            return;
        }

        if (InternetUtils.haveNetworkConnection(this) == null) {
            Log.i(TAG, "Stopping - No internet connection");
            return;
        }

        startIntentService(new Intent(this, StandingsIntentService.class));
        startIntentService(new Intent(this, FixturesIntentService.class));
        startIntentService(new Intent(this, NewsIntentService.class));
        // Re-registers the alarm an hour from now. The early returns above skip this but leave the
        // existing repeating alarm in place.
        BootReceiver.runScheduler(this);
    }

    private void startIntentService(Intent downloadServiceIntent) {
        downloadServiceIntent.setAction(BACKGROUND_TASK);
        startService(downloadServiceIntent);
    }
}
