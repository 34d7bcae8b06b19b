/*
 * A NotificationTest built with the application context and 1000 posts a timed series of sample
 * toasts and notifications on the main looper. The test moves the clock one second at a time for
 * seven steps. At each step it records the latest toast text and the number of notifications
 * posted so far. When the text changes but the count stays the same, the step reused an existing
 * notification id. The test then checks the text and number of the notifications at ids 1, 2, 3
 * and 1_000_000.
 */
package pl.valdevik.pager.common.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleNotificationsTest {

    @Test
    public void postsOneSampleOfEveryKindInTurn() {
        Application context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The object is not kept, because everything it does runs from tasks queued on the main
        // looper.
        new NotificationTest(context, 1000);

        List<String> seen = new ArrayList<>();
        for (int second = 1; second <= 7; second++) {
            // idleFor runs every task due within the next second, so each recorded entry shows
            // exactly one step of the series.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            seen.add(ShadowToast.getTextOfLatestToast() + " / " + notifications.size());
        }
        assertEquals("[Nowy Komunikat / 1, Nowy Komunikat - grupowanie / 1, Arka awansowala w tabeli / 2, "
                + "Arka 1 w tabeli / 2, Arka 1 w tabeli / 3, Nowy News / 4, Nowy News - grupowanie / 4]", seen.toString());
        assertEquals("Gdynia miastem lidera!", notifications.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(8, notifications.getNotification(1).number);
        assertEquals(8, notifications.getNotification(3).number);
        // Id 1_000_000 carries a number of 3 and a title with both club names.
        assertEquals(3, notifications.getNotification(1_000_000).number);
        assertEquals("Arka - Gdynia", notifications.getNotification(1_000_000).extras.getString(Notification.EXTRA_TITLE));
    }
}
