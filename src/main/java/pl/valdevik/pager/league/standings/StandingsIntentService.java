/*
 * Downloads the league table as JSON and replaces the stored standings with it. Every run records
 * the sync time and sends the finish broadcast, whatever the outcome. Runs whose intent action is
 * "backgroundTask" skip the failure toast. When standings notifications are enabled, such runs
 * notify the user if the Arka row changed position while gaining points. Because the old Arka row
 * is read before the table is deleted, a notification can compare the old and new rows.
 */
package pl.valdevik.pager.league.standings;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pl.valdevik.pager.common.ApiUrlProvider;
import pl.valdevik.pager.common.DisplayToast;
import pl.valdevik.pager.common.notification.StandingsNotificationManager;
import pl.valdevik.pager.schedule.DownloadScheduler;
import pl.valdevik.pager.settings.UserSettings;
import pl.valdevik.pager.util.Constants;

public class StandingsIntentService extends IntentService {
    private static final String TAG = "StandingsIntentService";

    private StandingsSettings standingsSettings;

    private Handler handler;

    public StandingsIntentService() {
        super("StandingsIntentService");
        // Built in the constructor, so the handler is tied to the main thread. This lets
        // DisplayToast run there instead of on the worker thread that calls onHandleIntent.
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        standingsSettings = new StandingsSettings(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "StandingsIntentService start");

        List<StandingsDto> resultList = downloadStandings(intent);

        Log.i(TAG, "Number of teams: " + resultList.size());

        // An empty result, which is also what a failed download returns, leaves the stored rows
        // untouched.
        if (resultList.size() > 0) {
            StandingsDao standingsDao = new StandingsDao(getApplicationContext());

            // Must be read before deleteAll, or the earlier Arka row would be gone.
            StandingsDto lastArkaPosition = standingsDao.findArkaPosition();
            standingsDao.deleteAll();
            standingsDao.addBulk(resultList);

            if (isBackgroundTask(intent)) {
                UserSettings userSettings = new UserSettings(this);
                if (userSettings.isStandingsNotificationEnabled()) {
                    notifyAboutNewPositionIfNeeded(standingsDao, lastArkaPosition);
                }
            }

        } else {
            Log.w(TAG, "There are no teams in the table!");
        }

        // Set even when nothing was downloaded, so a failed attempt counts as a sync for
        // SyncUtils.
        standingsSettings.setLastSynchronizationDate(new Date());

        // Always sent, so the activity's progress dialog closes on failure as well as on success.
        Intent localIntent = new Intent(Constants.INTENT_ACTION_STANDINGS_DATA_FINISHED_LOADING);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Any exception, including a network or JSON error, is logged and turns into an empty list.
     * The toast is shown only for user-started runs.
     */
    private List<StandingsDto> downloadStandings(Intent intent) {
        try {
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            StandingsDto[] teams = restTemplate.getForObject(ApiUrlProvider.getTableUrl(), StandingsDto[].class);
            return Arrays.asList(teams);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            if (!isBackgroundTask(intent)) {
                handler.post(new DisplayToast(this, "Nie udało się zaktualizować tabeli. Czy masz dostęp do internetu?"));
            }
        }

        return new ArrayList<>();
    }

    /**
     * Notifies only when both rows exist, the position differs and points strictly increased. For
     * example, a move from 5th on 30 points to 4th on 33 sends 4, while 5th on 30 to 4th on 30
     * sends nothing. A drop from 5th to 6th with points rising from 30 to 31 also notifies.
     */
    private void notifyAboutNewPositionIfNeeded(StandingsDao standingsDao, StandingsDto lastArkaPosition) {
        StandingsDto currentArkaPosition = standingsDao.findArkaPosition();

        if (currentArkaPosition == null || lastArkaPosition == null) {
            // no position to compare with
            return;
        }

        if (currentArkaPosition.getPosition() == lastArkaPosition.getPosition()) {
            // nothing changed
            return;
        }

        if (currentArkaPosition.getPoints() <= lastArkaPosition.getPoints()) {
            // no points gained, don't push
            return;
        }
        StandingsNotificationManager notificationManager = new StandingsNotificationManager(getApplicationContext());
        notificationManager.sendNotification(currentArkaPosition.getPosition());
    }

    private boolean isBackgroundTask(Intent intent) {
        return DownloadScheduler.BACKGROUND_TASK.equals(intent.getAction());
    }
}
