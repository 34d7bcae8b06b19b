/*
 * Checks the message feature end to end under Robolectric: push handling in MessagingService, the
 * MessageStorage queries, the list screen and the details screen. Each test starts from Host.start
 * and a new MessageStorage. The message helper builds rows directly, while push wraps the same
 * fields as JSON under an article key. Host.settle is called wherever the code under test posts
 * background work or main-thread messages, because the assertions run on the test thread before
 * that work would otherwise happen.
 */
package pl.valdevik.pager.article;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;
import pl.valdevik.pager.common.fcm.MessagingService;
import pl.valdevik.pager.registration.Registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Milliseconds in one hour, 3,600,000; the tests offset createdAt values by multiples of it.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private Application context;
    private MessageStorage storage;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        storage = new MessageStorage(context);
    }

    @Test
    public void pushMessagesAreStoredNotifiedAndRefreshTheOpenList() {
        // The list is opened before any push, so it is already listening when the stored messages
        // should refresh it.
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();

        service.onMessageReceived(push("Mecz przełożony", "game_home", new Date()));
        Notification single = notification();
        assertEquals("Mecz przełożony", single.extras.getString(Notification.EXTRA_TITLE));

        // A second push replaces notification 1 with a summary titled Nowe komunikaty and number
        // 2; settle lets the list's refresh run before its count is read.
        service.onMessageReceived(push("Promocja w sklepie", "promotion", new Date()));
        Host.settle();
        assertEquals("Nowe komunikaty", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notification().number);
        assertEquals(2, ((ListView) list.findViewById(R.id.message_list)).getAdapter().getCount());

        // a payload without an article is ignored
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("other", "{}")));
        assertEquals(2, storage.findAll().size());
    }

    @Test
    public void messagesOfDisabledCategoriesAreStoredWithoutNotification() {
        // Only promotion is enabled, so a game_home push is stored but not notified; commit writes
        // synchronously, before the service reads the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(context.getString(R.string.sp_settings_information_notification_categories),
                        new HashSet<>(Collections.singletonList("promotion"))).commit();
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(push("Mecz", "game_home", new Date()));
        assertEquals(1, storage.findAll().size());
        assertNull(notification());
    }

    @Test
    public void unreadQueryKeepsRecentUnreadMessagesOfTheCategories() {
        long now = System.currentTimeMillis();
        storage.add(message("old", "game_home", new Date(now - 13 * HOUR), false));
        storage.add(message("read", "game_home", new Date(now - HOUR), true));
        storage.add(message("other", "news", new Date(now - HOUR), false));
        storage.add(message("older hit", "promotion", new Date(now - 11 * HOUR), false));
        // With a 12-hour window and categories game_home and promotion: old is 13 hours back, read
        // is already read and other is news, so only hit (1 hour) and older hit (11 hours) remain,
        // newest first.
        storage.add(message("hit", "game_home", new Date(now - HOUR), false));

        List<MessageDto> unread = storage.getUnreadByCategoriesInLastHours(new HashSet<>(Arrays.asList("game_home", "promotion")), 12);
        assertEquals(2, unread.size());
        assertEquals("hit", unread.get(0).getTitle());
        assertEquals("older hit", unread.get(1).getTitle());
    }

    @Test
    public void listShowsNewestFirstOpensDeletesAndRegistersOnce() throws Exception {
        long now = System.currentTimeMillis();
        storage.add(message("Starszy", "game_away", new Date(now - 2 * HOUR), true));
        // Inserted out of order, so newest-first order is Nowszy, Starszy, Najstarszy; add returns
        // the new row's id.
        long newest = storage.add(message("Nowszy", "promotion", new Date(now - HOUR), false));
        storage.add(message("Najstarszy", "news", new Date(now - 3 * HOUR), false));

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Opening the list starts a registration; settle runs it, so a token is stored and the
        // success toast is shown.
        Host.settle();
        assertNotNull(new Registration(context).getRegistrationId());
        assertEquals(context.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());

        ListView listView = list.findViewById(R.id.message_list);
        View first = listView.getAdapter().getView(0, null, listView);
        TextView title = first.findViewById(R.id.news_title);
        assertEquals("Nowszy", title.getText().toString());
        // Nowszy is unread and drawn bold, while Starszy is read and plain; the icon resource
        // follows the promotion category.
        assertEquals(Typeface.DEFAULT_BOLD, title.getTypeface());
        assertEquals(R.drawable.ic_whatshot_white_24dp,
                shadowOf(first.findViewById(R.id.news_icon).getBackground()).getCreatedFromResId());
        View second = listView.getAdapter().getView(1, null, listView);
        assertEquals(Typeface.DEFAULT, ((TextView) second.findViewById(R.id.news_title)).getTypeface());

        listView.performItemClick(first, 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        // The clicked row's storage id is passed as MESSAGE_ID; using -1 as the default makes a
        // missing extra fail the check.
        assertEquals(newest, details.getLongExtra(MessageDetailsActivity.MESSAGE_ID, -1));

        // Position 2 is Najstarszy in newest-first order; deleting it leaves two rows and shows
        // the deleted toast.
        list.onContextItemSelected(contextItem(listView, 2));
        assertEquals(2, storage.findAll().size());
        assertEquals(context.getString(R.string.message_deleted_success), ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.message_delete_all).isVisible());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.message_delete_all));
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete all only asks at first; the rows go when the positive button is clicked, after
        // which the empty view shows and the menu item hides.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(0, storage.findAll().size());
        assertEquals(View.VISIBLE, listView.getEmptyView().getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.message_delete_all).isVisible());

        // a stored token means no second registration
        ShadowToast.reset();
        Robolectric.buildActivity(MessageListActivity.class).setup();
        // Settling gives any registration the chance to run before the toast count is checked.
        Host.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void detailsShowMarkReadAndLinkOnlyWithUrl() {
        MessageDto withUrl = message("Bilety", "promotion", new Date(), false);
        withUrl.setInfo("Sprzedaż od jutra");
        withUrl.setUrl("https://tickets.club.example/");
        long withUrlId = storage.add(withUrl);
        long withoutUrlId = storage.add(message("Bez linku", "news", new Date(), false));

        MessageDetailsActivity details = details(withUrlId);
        assertEquals("Bilety", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Sprzedaż od jutra", ((TextView) details.findViewById(R.id.article)).getText().toString());
        // The screen shows createdAt as HH:mm yyyy-MM-dd in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm yyyy-MM-dd").format(withUrl.getCreatedAt()),
                ((TextView) details.findViewById(R.id.createdAt)).getText().toString());
        // Only opening the screen has happened, so this shows that the details screen itself marks
        // the message read.
        assertTrue(storage.findOne(withUrlId).isRead());
        View button = details.findViewById(R.id.goToWebsiteButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals("https://tickets.club.example/", shadowOf(details).getNextStartedActivity().getDataString());

        // Without a url the button is INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, details(withoutUrlId).findViewById(R.id.goToWebsiteButton).getVisibility());

        // a link that no app opens leaves the screen as it is
        shadowOf(context).checkActivities(true);
        MessageDto bare = message("Bez schematu", "news", new Date(), false);
        bare.setUrl("www.club.example");
        MessageDetailsActivity bareDetails = details(storage.add(bare));
        bareDetails.findViewById(R.id.goToWebsiteButton).performClick();
        assertFalse(bareDetails.isFinishing());

        // An id 100 past the last inserted one has no row; the screen sends the user to the list
        // and finishes.
        MessageDetailsActivity unknown = details(withoutUrlId + 100);
        assertEquals(MessageListActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unknown.isFinishing());
    }

    private MessageDetailsActivity details(long id) {
        Intent intent = new Intent(context, MessageDetailsActivity.class).putExtra(MessageDetailsActivity.MESSAGE_ID, id);
        return Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
    }

    /**
     * RoboMenuItem carries no menu info, so the override supplies the clicked position, also used
     * as the row id, as a list context menu would.
     */
    private RoboMenuItem contextItem(final ListView listView, final int position) {
        return new RoboMenuItem(android.view.Menu.FIRST + 9) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /**
     * Builds a payload whose article value is JSON text with createdAt as yyyy-MM-dd HH:mm:ss in
     * the default zone; title and category go in unescaped, so they must not contain quotes.
     */
    static RemoteMessage push(String title, String category, Date createdAt) {
        String article = "{\"title\":\"" + title + "\",\"info\":\"Treść\",\"category\":\"" + category
                + "\",\"createdAt\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createdAt) + "\"}";
        return new RemoteMessage("sender", Collections.singletonMap("article", article));
    }

    /**
     * Fills only title, category, createdAt and read; id, info and url stay unset.
     */
    static MessageDto message(String title, String category, Date createdAt, boolean read) {
        MessageDto message = new MessageDto();
        message.setTitle(title);
        message.setCategory(category);
        message.setCreatedAt(createdAt);
        message.setRead(read);
        return message;
    }

    /**
     * Reads notification id 1, under which both the single and the summary notification are
     * checked; null means none was posted.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }
}
