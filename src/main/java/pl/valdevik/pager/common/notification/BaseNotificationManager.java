/*
 * Shared base for the app's notification senders. It holds the Context and the system
 * NotificationManager. Subclasses call beginBuilder to get a builder that already has sound,
 * vibration, lights, icon and a tap action. They then add their own content and any
 * version-dependent styling, and post the result through notify under one of the ID constants.
 */
package pl.valdevik.pager.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

import pl.valdevik.pager.R;

abstract class BaseNotificationManager {

    /**
     * Fixed ids for the information, standings and news notifications. Posting again under the
     * same id replaces the notification already shown.
     */
    protected static final int ID_INFORMATION = 1;
    protected static final int ID_STANDINGS = 2;
    protected static final int ID_NEWS = 3;

    /**
     * Base offset for per-game fixture ids: the game's id is added to it, so game 42 posts as
     * 1,000,042.
     */
    protected static final int ID_FIXTURES = 1_000_000;

    // The maximum number of lines listed in a grouped notification.
    protected static final int MAX_GROUP_ITEMS = 6;

    private NotificationManager notificationManager;
    private Context context;

    public BaseNotificationManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Single-top and clear-top flags make a tap reuse an existing instance of the target activity
     * instead of stacking a new copy.
     */
    protected NotificationCompat.Builder beginBuilder(Intent notificationIntent) {
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A random request code keeps each PendingIntent separate. With equal intents and codes
        // Android would hand back the existing one, and FLAG_UPDATE_CURRENT would overwrite the
        // extras of an earlier notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), new Random().nextInt(),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibration pattern waits 100 ms, vibrates 200 ms, then pauses 100 ms. The light
        // blinks 1000 ms on and 300 ms off.
        return new NotificationCompat.Builder(getContext())
                .setSound(soundUri)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(resultPendingIntent)
                .setVibrate(new long[]{100, 200, 100})
                .setLights(255, 1000, 300);
    }

    /**
     * Inbox style needs Jelly Bean (API 16) or later. Callers skip the expanded layout below that.
     */
    protected boolean isInboxStyleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The icon accent colour exists only from Lollipop (API 21); older versions keep the default
     * look.
     */
    protected void setIconBackgroundColorIfSupported(NotificationCompat.Builder builder, int colorResource) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(colorResource));
        }
    }

    protected String getAppName() {
        return getContext().getString(R.string.app_name);
    }
}
