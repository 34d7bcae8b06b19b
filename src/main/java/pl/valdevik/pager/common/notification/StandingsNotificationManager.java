/*
 * Posts a table-position change under ID_STANDINGS with an intent to the standings screen. The
 * intent carries no extras, and each post replaces the previous one.
 */
package pl.valdevik.pager.common.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import pl.valdevik.pager.R;
import pl.valdevik.pager.league.standings.StandingsActivity;

public class StandingsNotificationManager extends BaseNotificationManager {

    private static final String GROUP_KEY = "standings_notifications";

    public StandingsNotificationManager(Context context) {
        super(context);
    }

    public void sendNotification(int position) {

        Intent notificationIntent = new Intent(getContext(), StandingsActivity.class);

        NotificationCompat.Builder builder = beginBuilder(notificationIntent);
        builder.setGroup(GROUP_KEY);
        setIconBackgroundColorIfSupported(builder, R.color.notification_standing);

        builder.setContentTitle("Zmiana pozycji w tabeli!");
        // Position 1 gets the leader text. Any other value, including 0 or a negative number, is
        // put into the generic sentence, so 4 yields the sentence with "4" in it.
        if (position == 1)
            builder.setContentText("Gdynia miastem lidera!");
        else
            builder.setContentText("Aktualnie zajmujemy " + position + " lokat\u0119");

        notify(ID_STANDINGS, builder.build());
    }
}
