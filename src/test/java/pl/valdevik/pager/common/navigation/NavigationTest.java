/*
 * Robolectric tests of the navigation drawer. They check that each screen's drawer menu marks the
 * current screen and starts the activity of every other screen. They check that unread news and
 * message counts appear as menu badges once stored data changes. They check that
 * NavDrawerListAdapter fills and reuses its rows. Each test runs after Host.start, and the badge
 * test calls Host.settle after each data change before it reads any view.
 */
package pl.valdevik.pager.common.navigation;

import android.app.Application;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;
import pl.valdevik.pager.article.MessageDto;
import pl.valdevik.pager.article.MessageStorage;
import pl.valdevik.pager.news.NewsDao;
import pl.valdevik.pager.news.NewsDto;
import pl.valdevik.pager.news.NewsListActivity;
import pl.valdevik.pager.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerOpensEveryScreenAndChecksTheCurrentOne() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Menu menu = ((NavigationView) settings.findViewById(R.id.nvView)).getMenu();
        // The drawer is read from the activity that was built, so the settings entry is expected
        // to be the checked one.
        assertTrue(menu.findItem(R.id.menu_settings).isChecked());

        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.menu_home, R.id.menu_news, R.id.menu_messages, R.id.menu_fixtures, R.id.menu_standings}) {
            menu.performIdentifierAction(id, 0);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // activity its own menu action started. The short class name is relative to the
            // package, for example ".main.MainActivity".
            opened.add(shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals("[.main.MainActivity, .news.NewsListActivity, .article.MessageListActivity, "
                + ".league.fixtures.FixturesListActivity, .league.standings.StandingsActivity]", opened.toString());
        // Choosing the entry of the screen already shown starts nothing, so the queue of started
        // activities is empty and the call returns null.
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void unreadCountsShowAsBadges() throws Exception {
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // Pending work is let to finish first, so the badges show their initial state before
        // anything is read.
        Host.settle();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nvView)).getMenu();
        assertTrue(menu.findItem(R.id.menu_news).isChecked());
        TextView newsBadge = (TextView) menu.findItem(R.id.menu_news).getActionView();
        TextView messageBadge = (TextView) menu.findItem(R.id.menu_messages).getActionView();
        // With no news stored, the news badge is hidden and not just showing zero.
        assertEquals(View.GONE, newsBadge.getVisibility());

        // Two news items and one message are stored. After settling, the news badge shows "2" and
        // the message badge shows "1".
        NewsDao news = new NewsDao(context);
        news.add(news(1));
        news.add(news(2));
        MessageStorage messages = new MessageStorage(context);
        MessageDto message = new MessageDto();
        message.setTitle("M");
        message.setCreatedAt(new Date());
        messages.add(message);
        Host.settle();
        assertEquals(View.VISIBLE, newsBadge.getVisibility());
        assertEquals("2", newsBadge.getText().toString());
        assertEquals("1", messageBadge.getText().toString());

        // Marking news 1 read leaves one unread item, so the badge goes from 2 to 1 without the
        // activity being rebuilt.
        news.markAsRead(1);
        Host.settle();
        assertEquals("1", newsBadge.getText().toString());
    }

    @Test
    public void drawerListRowsShowIconTitleCounterAndExternalMark() {
        // The assertions below expect the first item to show its counter and hide the external
        // mark, and the second item to do the opposite.
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(context, new ArrayList<>(Arrays.asList(
                new NavDrawerItem("Aktualności", R.drawable.ic_library_books_24dp, "5", true, false),
                new NavDrawerItem("Sklep", R.drawable.ic_event_24dp, "", false, true))));
        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter inflate a new row.
        View news = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Aktualności", ((TextView) news.findViewById(R.id.title)).getText().toString());
        assertEquals("5", ((TextView) news.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.counter).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.external).getVisibility());
        assertEquals(R.drawable.ic_library_books_24dp,
                shadowOf(((ImageView) news.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        // a recycled row takes the other item's state
        View shop = adapter.getView(1, news, new FrameLayout(context));
        assertEquals(View.GONE, shop.findViewById(R.id.counter).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.external).getVisibility());
    }

    /**
     * Builds a news item with only an id, a title and fixed timestamps. The badge test relies on
     * such an item counting as unread when it is added.
     */
    private static NewsDto news(int id) {
        NewsDto news = new NewsDto();
        news.setId(id);
        news.setTitle("N" + id);
        news.setSummary("");
        news.setBody("");
        news.setImageUrl("");
        news.setCreatedAt("2026-12-01 10:00:00");
        news.setUpdatedAt("2026-12-01 10:00:00");
        return news;
    }
}
