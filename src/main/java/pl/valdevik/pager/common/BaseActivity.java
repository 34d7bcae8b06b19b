/*
 * Base for screens that sit inside a navigation drawer. onCreate builds the Navigation from the
 * drawer layout, and setContentView places each subclass layout into the drawer's content frame.
 * It also starts two cursor loaders, one for news and one for messages, and each finished load
 * counts the unread rows and updates the matching badge. Menu icons are tinted, and drawer toggle
 * events and configuration changes are passed to the navigation's toggle.
 */
package pl.valdevik.pager.common;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import pl.valdevik.pager.R;
import pl.valdevik.pager.article.MessageStorage;
import pl.valdevik.pager.article.MessageTable;
import pl.valdevik.pager.common.contentprovider.UriProvider;
import pl.valdevik.pager.common.navigation.Navigation;
import pl.valdevik.pager.news.NewsDao;
import pl.valdevik.pager.news.NewsTable;
import pl.valdevik.pager.util.Constants;

public class BaseActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "BaseActivity";

	protected FrameLayout actContent;

	protected Navigation navigation;
	private UriProvider uriProvider;
	private NewsDao newsDao;
	private MessageStorage messageStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// navigation and actContent are set up first because setContentView, which subclasses
		// call, needs both.
		navigation = new Navigation(this, (DrawerLayout) getLayoutInflater().inflate(R.layout.base_activity, null));
		actContent = (FrameLayout) navigation.mDrawer.findViewById(R.id.act_content);

		super.onCreate(savedInstanceState);

		navigation.init();
		uriProvider = new UriProvider(getResources());

		newsDao = new NewsDao(getApplicationContext());
		messageStorage = new MessageStorage(getApplicationContext());

		// These ids must match the switches in onCreateLoader and onLoadFinished.
		getLoaderManager().initLoader(Constants.MENU_NEWS_LOADER_ID, null, this);
		getLoaderManager().initLoader(Constants.MENU_MESSAGES_LOADER_ID, null, this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout goes into the content frame, and then the whole drawer becomes the window
		// content; each call adds one more inflated layout to the same frame.
		getLayoutInflater().inflate(layoutResID, actContent, true);
		super.setContentView(navigation.mDrawer);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the item first; only items it does not consume fall through to
		// the superclass.
		if (navigation.mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		navigation.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			Drawable drawable = menu.getItem(i).getIcon();
			if (drawable != null) {
				// mutate gives this icon its own drawable state, so the tint does not carry over
				// to other users of the same drawable.
				drawable.mutate();
				drawable.setColorFilter(getResources().getColor(R.color.menu_background),
						PorterDuff.Mode.SRC_ATOP);
			}
		}
		// Returning true lets the menu be shown; subclasses inflate their items before calling
		// this, so there are icons to tint.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		navigation.mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader. id: " + id);

		Loader result;

		switch (id) {
			case Constants.MENU_NEWS_LOADER_ID:
				// Both loaders query a content URI with every column and no selection, so the
				// cursor holds all rows for the unread count.
				result = new CursorLoader(this, uriProvider.getNewsUri(), NewsTable.allColumns(), null, null, null);
				break;
			case Constants.MENU_MESSAGES_LOADER_ID:
				result = new CursorLoader(this, uriProvider.getMessagesUri(), MessageTable.allColumns(), null, null, null);
				break;
			default:
				result = null;
				break;
		}

		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.i(TAG, "onLoadFinished. loaderId: " + loader.getId());

		switch (loader.getId()) {
			case Constants.MENU_NEWS_LOADER_ID:
				// CursorLoader delivers a new cursor when the data behind its URI is reported as
				// changed, and each delivery recounts and updates the badge.
				int unreadNewsCounter = newsDao.countUnread(cursor);
				navigation.updateNewsBadge(unreadNewsCounter);
				Log.d(TAG, "unreadNewsCounter: " + unreadNewsCounter);
				break;
			case Constants.MENU_MESSAGES_LOADER_ID:
				int unreadMessageCounter = messageStorage.countUnread(cursor);
				navigation.updateMessageBadge(unreadMessageCounter);
				Log.d(TAG, "unreadMessageCounter: " + unreadMessageCounter);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.i(TAG, "onLoaderReset. id: " + loader.getId());

		switch (loader.getId()) {
			case Constants.MENU_NEWS_LOADER_ID:
				break;
		}
	}


}
