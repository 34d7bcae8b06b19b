/*
 * Sets up the navigation drawer for an AppCompatActivity: the toolbar becomes the action bar and a
 * drawer toggle is attached. Selecting a NavigationView menu item launches the matching screen
 * through ActivityLauncher and then closes the drawer. The constructor only stores references;
 * init must run before syncState or any badge update, because it assigns the toolbar, toggle and
 * drawer view they use. During init the menu item for the hosting activity is checked, and menu
 * items whose action view is a TextView can show unread counts as badges.
 */
package pl.valdevik.pager.common.navigation;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import pl.valdevik.pager.ActivityLauncher;
import pl.valdevik.pager.R;
import pl.valdevik.pager.article.MessageDetailsActivity;
import pl.valdevik.pager.article.MessageListActivity;
import pl.valdevik.pager.league.fixtures.FixturesListActivity;
import pl.valdevik.pager.league.standings.StandingsActivity;
import pl.valdevik.pager.news.NewsDetailsActivity;
import pl.valdevik.pager.news.NewsListActivity;
import pl.valdevik.pager.settings.SettingsActivity;

public class Navigation {
    private static final String TAG = "Navigation";

    /**
     * Nav drawer
     */
    public DrawerLayout mDrawer;
    public Toolbar toolbar;
    public ActionBarDrawerToggle mDrawerToggle;

    /**
     * Nav drawer menu view
     */
    public NavigationView nvDrawer;

    private AppCompatActivity activity;
    private ActivityLauncher activityLauncher = new ActivityLauncher();

    public Navigation(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.mDrawer = drawerLayout;

    }

    /**
     * Inititalize drawers.
     */
    public void init() {
        // The toolbar and the NavigationView are both looked up inside the DrawerLayout, so both
        // must be in its view tree.
        toolbar = (Toolbar) mDrawer.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        // Set up the drawer toggle bound to the toolbar
        mDrawerToggle = setupDrawerToggle();

        // Tie DrawerLayout events to the ActionBarToggle
        mDrawer.addDrawerListener(mDrawerToggle);

        // Find our drawer view
        nvDrawer = (NavigationView) mDrawer.findViewById(R.id.nvView);
        // Setup drawer view
        setupDrawerContent();

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        // Setup drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawer, R.string.app_name, R.string.app_name);
        mDrawer.addDrawerListener(mDrawerToggle);

        setSelectionOnMenuItem(activity);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(activity,
                mDrawer,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close);
    }

    private void setupDrawerContent() {
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true tells NavigationView that the selection was handled.
                        return true;
                    }
                });
    }

    /**
     * Unknown ids are only logged. The drawer closes in every case, and picking the current
     * screen's item still calls the launcher.
     */
    private void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_fixtures:
                activityLauncher.startFixturesList(activity);
                break;
            case R.id.menu_home:
                activityLauncher.startMain(activity);
                break;
            case R.id.menu_messages:
                activityLauncher.startMessageList(activity);
                break;
            case R.id.menu_news:
                activityLauncher.startNewsList(activity);
                break;
            case R.id.menu_settings:
                activityLauncher.startSettings(activity);
                break;
            case R.id.menu_standings:
                activityLauncher.startStandings(activity);
                break;
            default:
                Log.e(TAG, "Unknown position on menu: "+menuItem.getItemId());
        }
        mDrawer.closeDrawers();
    }

    /**
     * Maps the activity's class to its menu item. The list and details screens of news, and
     * likewise of messages, share one item each, and any activity not matched here marks Home as
     * checked.
     */
    private void setSelectionOnMenuItem(Activity activity) {
        int menuItemId;
        if(activity instanceof NewsListActivity || activity instanceof NewsDetailsActivity) {
            menuItemId = R.id.menu_news;
        } else if(activity instanceof MessageListActivity || activity instanceof MessageDetailsActivity) {
            menuItemId = R.id.menu_messages;
        } else if(activity instanceof FixturesListActivity) {
            menuItemId = R.id.menu_fixtures;
        } else if(activity instanceof StandingsActivity) {
            menuItemId = R.id.menu_standings;
        } else if(activity instanceof SettingsActivity) {
            menuItemId = R.id.menu_settings;
        } else { // Main activity
            menuItemId = R.id.menu_home;
        }
        MenuItem menuItem = nvDrawer.getMenu().findItem(menuItemId);
        menuItem.setChecked(true);
    }



    /**
     * Delegates to the toggle assigned last in init, aligning its icon with the drawer's open
     * state.
     */
    public void syncState() {
        mDrawerToggle.syncState();
    }

    public void updateNewsBadge(int numberOfNews) {
        updateBadge(getMenuTextView(R.id.menu_news), numberOfNews);
    }

    public void updateMessageBadge(int numberOfMessage) {
        updateBadge(getMenuTextView(R.id.menu_messages), numberOfMessage);
    }

    /**
     * A count of zero or less hides the badge; a later positive count shows it again.
     */
    private void updateBadge(TextView tv, int count) {
        // Menu items without an action view give null here and are skipped.
        if(tv == null) {
            return;
        }
        if (count > 0) {
            // A count of 3 shows "3", centred vertically in bold, in the font_color_bold color.
            tv.setText("" + count);
            tv.setVisibility(View.VISIBLE);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(activity.getResources().getColor(R.color.font_color_bold));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private TextView getMenuTextView(int menuItemId) {
        // The item's action view is cast to TextView, so any item that shows a badge must use a
        // TextView as its action view.
        return (TextView) MenuItemCompat.getActionView(nvDrawer.getMenu().findItem(menuItemId));
    }
}
