/*
 * Tests of the news feature. They cover the list screen, the details screen with volume-key text
 * sizing, the download service run in the background and by the user, and the limit on how many
 * news items are kept. Each test gets a NewsDao over the application context after Host.start. The
 * news helper builds API items whose image URL starts with an {api} placeholder, and
 * Host.writeData serves them as news.json. The store helper writes items straight into the DAO.
 * News notifications are read at id 3.
 */
package pl.valdevik.pager.news;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;
import pl.valdevik.pager.settings.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.valdevik.pager.Host.bind;
import static pl.valdevik.pager.Host.text;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * The timestamp layout used both in the JSON served and in items stored directly.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Application context;
    private NewsDao dao;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        dao = new NewsDao(context);
    }

    @Test
    public void listShowsNewestFirstWithReadStateImageAndDayLabels() throws Exception {
        long now = System.currentTimeMillis();
        // The items are served out of order: 100 hours ago, now, and 24 hours ago. The list must
        // sort them newest first, as ids 2, 3, 1.
        Host.writeData("news.json", "[" + news(1, "Dawno", now - 100 * HOUR, "news501") + ","
                + news(2, "Dziś", now, "news502") + "," + news(3, "Wczoraj", now - 24 * HOUR, "news503") + "]");
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.runStartedServices();
        // Item 3 is marked read after the download and before settling, so the list shows it in
        // normal weight while the unread item 2 stays bold.
        dao.markAsRead(3);
        Host.settle();
        assertFalse(progress.isShowing());

        RecyclerView rv = activity.findViewById(R.id.rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        View today = bind(rv, 0);
        View yesterday = bind(rv, 1);
        View older = bind(rv, 2);
        assertEquals("Dziś", text(today, R.id.news2_title));
        // Today's item gets the first label plus the time, yesterday's gets the second label, and
        // older items get weekday, day, month and time.
        assertEquals("Dziś " + new SimpleDateFormat("HH:mm").format(new Date(now)), text(today, R.id.news2_date));
        assertTrue(text(yesterday, R.id.news2_date).startsWith("Wczoraj "));
        assertEquals(new SimpleDateFormat("EEE d MMMM HH:mm").format(new Date(now - 100 * HOUR)), text(older, R.id.news2_date));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) today.findViewById(R.id.news2_title)).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) yesterday.findViewById(R.id.news2_title)).getTypeface());
        assertNotNull(((ImageView) today.findViewById(R.id.news2_img)).getDrawable());

        // Clicking the card starts the details screen with the item's id under "NEWS_ID".
        today.findViewById(R.id.cv).performClick();
        assertEquals(2, shadowOf(context).getNextStartedActivity().getIntExtra("NEWS_ID", -1));
        // The reload item only starts NewsIntentService. The test reads the start from the
        // application's queue.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.standings_menu_reload_data));
        assertEquals(NewsIntentService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void detailsShowTheNewsMarkItReadAndStepTheTextSize() throws Exception {
        // The stub news is stored first, so the details screen can find item 502.
        Host.runService(new Intent(context, NewsIntentService.class));
        NewsDetailsActivity details = details(502);
        assertEquals("Bilety na mecz z Lechią", ((TextView) details.findViewById(R.id.news_details_title)).getText().toString());
        // The stored timestamp is shown without seconds.
        assertEquals("2026-12-10 09:00", ((TextView) details.findViewById(R.id.news_details_date)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.news_details_img)).getDrawable());
        WebView body = details.findViewById(R.id.news_details_view);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Bilety na derby"));
        // Opening the details marks the item read and shows the hint dialog.
        assertTrue(dao.findOne(502).isRead());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Each volume-up press adds 25 percent, so two presses take 100 to 150. A third press at
        // the 150 limit returns false.
        assertTrue(details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals(150, body.getSettings().getTextZoom());
        assertEquals("Rozmiar czcionki: 150%", ShadowToast.getTextOfLatestToast());
        assertFalse(details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));

        // the size is kept, and the hint shows only once
        ShadowDialog.reset();
        // The new screen takes its zoom of 150 from settings, and the hint is not shown again.
        NewsDetailsActivity again = details(501);
        WebView againBody = again.findViewById(R.id.news_details_view);
        assertEquals(150, againBody.getSettings().getTextZoom());
        assertNull(ShadowDialog.getLatestDialog());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Four volume-down steps of 25 take 150 to 50. A fifth press at that lower limit returns
        // false.
        for (int i = 0; i < 4; i++) {
            assertTrue(again.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        }
        assertEquals(50, new UserSettings(context).getArticleTextSize());
        assertFalse(again.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));

        // A full down and up pair of the back key is sent, and it finishes the screen.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void unknownNewsGoesBackToTheList() {
        // Id 999 is not stored. The screen shows a toast, starts the list screen and finishes
        // itself.
        NewsDetailsActivity details = details(999);
        assertEquals(context.getString(R.string.news_details_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(NewsListActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void downloadAddsNewsSinceTheLastSyncAndNotifiesInTheBackground() throws Exception {
        Intent background = new Intent(context, NewsIntentService.class).setAction("backgroundTask");
        long now = System.currentTimeMillis();
        Host.writeData("news.json", "[" + news(1, "Pierwszy", now - HOUR, "news501") + "," + news(2, "Drugi", now - HOUR, "news502") + "]");
        // Two new items in one background run give a notification with the shared title and a
        // number of 2. Each item's image is downloaded too.
        Host.runService(background);
        assertEquals("Nowe wiadomości", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notification().number);
        assertNotNull(dao.findOne(1).getImage());
        dao.markAsRead(1);
        byte[] firstImage = imageBytes(2);

        // news 1 changed before the last sync is not sent again; news 2 changed its image
        Host.writeData("news.json", "[" + news(1, "Pierwszy zmieniony", now - HOUR, "news501") + ","
                + news(2, "Drugi", now + HOUR, "news503") + "," + news(3, "Trzeci", now + HOUR, "news501") + "]");
        Host.runService(background);
        // News 1 keeps its stored title and its read flag, because its updatedAt is not after the
        // last sync.
        assertEquals("Pierwszy", dao.findOne(1).getTitle());
        assertTrue(dao.findOne(1).isRead());
        // The {api} placeholder in the served URL is replaced by the stub API base.
        assertEquals(Host.apiUrl() + "images/news503.png", dao.findOne(2).getImageUrl());
        // The new image URL makes the download store different bitmap bytes.
        assertFalse(java.util.Arrays.equals(firstImage, imageBytes(2)));
        // With one new item, the notification takes that item's title.
        assertEquals("Trzeci", notification().extras.getString(Notification.EXTRA_TITLE));

        // a user-started run does not notify
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Host.writeData("news.json", "[" + news(4, "Czwarty", now + 2 * HOUR, "news501") + "]");
        Host.runService(new Intent(context, NewsIntentService.class));
        assertEquals(4, dao.findAllOrderByUpdatedAtDesc().get(0).getId());
        assertNull(notification());
    }

    @Test
    public void onlyThe25NewestAreKept() {
        long now = System.currentTimeMillis();
        // Ids divisible by 7 (7, 14, 21, 28) are 100 hours old, and every other id is that many
        // hours old. Of the 26 other ids, all but id 30 are kept, which gives the 25 ids from 1 to
        // 29 that are not multiples of 7, with id 1 newest. The trimming happens through dao.add
        // alone, with no service run.
        for (int id = 1; id <= 30; id++) {
            store(id, now - (id % 7 == 0 ? 100 : id) * HOUR);
        }
        List<NewsDto> kept = dao.findAllOrderByUpdatedAtDesc();
        assertEquals(25, kept.size());
        for (NewsDto news : kept) {
            assertTrue(news.getId() % 7 != 0);
        }
        assertEquals(1, kept.get(0).getId());
    }

    @Test
    public void anEditOfTheOldestArrivingWithNewNewsIsKept() throws Exception {
        long now = System.currentTimeMillis();
        // Item 25 starts as the oldest. The run brings new item 26 and an edit of 25, both dated
        // now, so the row dropped to stay at 25 must be one of the others.
        for (int id = 1; id <= 25; id++) {
            store(id, now - id * HOUR);
        }
        Host.writeData("news.json", "[" + news(26, "Nowy", now, "news501") + "," + news(25, "Zmieniony", now, "news502") + "]");
        Host.runService(new Intent(context, NewsIntentService.class));
        assertEquals(25, dao.findAllOrderByUpdatedAtDesc().size());
        assertEquals("Zmieniony", dao.findOne(25).getTitle());
        assertEquals("Nowy", dao.findOne(26).getTitle());
        // A successful user-started run also records the sync date.
        assertNotNull(new NewsSettings(context).getLastSynchronizationDate());
    }

    /**
     * Stores an item directly, with createdAt and updatedAt both set to the given instant.
     */
    private void store(int id, long updatedAt) {
        NewsDto news = new NewsDto();
        news.setId(id);
        news.setTitle("News " + id);
        news.setSummary("");
        news.setBody("");
        news.setImageUrl("");
        news.setCreatedAt(FORMAT.format(new Date(updatedAt)));
        news.setUpdatedAt(FORMAT.format(new Date(updatedAt)));
        dao.add(news);
    }

    /**
     * Turns the stored bitmap into bytes so two downloads can be compared by content.
     */
    private byte[] imageBytes(int id) {
        return pl.valdevik.pager.util.BitmapUtils.getBitmapAsByteArray(dao.findOne(id).getImage());
    }

    /**
     * Builds a details screen for the given id under the activity's own extra key.
     */
    private NewsDetailsActivity details(int id) {
        Intent intent = new Intent(context, NewsDetailsActivity.class).putExtra(NewsDetailsActivity.INTENT_KEY_NEWS_ID, id);
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    /**
     * Builds one API item with the same createdAt and updatedAt and a fixed summary and body.
     */
    private static String news(int id, String title, long updatedAt, String image) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"summary\":\"S\",\"body\":\"<p>B</p>\",\"imageUrl\":\"{api}images/"
                + image + ".png\",\"createdAt\":\"" + FORMAT.format(new Date(updatedAt)) + "\",\"updatedAt\":\""
                + FORMAT.format(new Date(updatedAt)) + "\"}";
    }

    /**
     * News notifications are read at id 3, apart from the standings notification at id 2.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
    }
}
