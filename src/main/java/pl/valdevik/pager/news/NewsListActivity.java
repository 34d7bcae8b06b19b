/*
 * Shows the news list in a RecyclerView and keeps it in step with the local news store. A
 * CursorLoader on the news URI signals changes. Each finished load re-reads the entries through
 * NewsDao and refreshes the adapter, which shares this activity's list. Fresh data comes from
 * NewsIntentService, started either at creation when SyncUtils says a sync is due or from the
 * reload menu item. Both paths first show a progress dialog with the standard timeout.
 */
package pl.valdevik.pager.news;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;
import pl.valdevik.pager.common.contentprovider.UriProvider;
import pl.valdevik.pager.util.Constants;
import pl.valdevik.pager.util.ProgressDialogHelper;
import pl.valdevik.pager.util.SyncUtils;

public class NewsListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
   private final static String TAG = "NewsListActivity";

   /**
    * The adapter holds this same list object, and onLoadFinished refills it in place, so
    * reassigning this field would leave the adapter showing a stale list.
    */
   private List<NewsDto> news = new ArrayList<>();

   private ProgressDialog refreshProgressDialog;
   private NewsSettings newsSettings;
   private NewsDao newsDao;
   private UriProvider uriProvider;
   private RecyclerView rv;
   private NewsRvAdapter adapter;


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.news_list_activity);
      // Created once and reused by every showProgressDialog call, then dismissed in onDestroy.
      refreshProgressDialog = new ProgressDialog(this, R.style.ArkaDialogTheme);
      // Registered before downloadDataIfNecessary may start the service; unregistered in onDestroy.
      LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, new IntentFilter(Constants.INTENT_ACTION_NEWS_DATA_FINISHED_LOADING));
      newsSettings = new NewsSettings(getApplicationContext());
      newsDao = new NewsDao(getApplicationContext());
      uriProvider = new UriProvider(getResources());


      rv = (RecyclerView)findViewById(R.id.rv);
      LinearLayoutManager llm = new LinearLayoutManager(this);
      rv.setLayoutManager(llm);
      rv.setHasFixedSize(true);
      adapter = new NewsRvAdapter(this, news);
      rv.setAdapter(adapter);


      getLoaderManager().initLoader(Constants.NEWS_LOADER_ID, null, this);

      // Runs after the loader is registered, so the list fills from local data whether or not a
      // sync is started.
      downloadDataIfNecessary();
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      // Dismissing here keeps a dialog that is still showing from outliving the activity's window.
      if (refreshProgressDialog != null)
      {
         refreshProgressDialog.dismiss();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.standings_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Any item other than the reload entry is handed on to BaseActivity.
      if (item.getItemId() != R.id.standings_menu_reload_data)
      {
         return super.onOptionsItemSelected(item);
      }

      forceReloadDataByUser();
      return true;
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args)
   {
      Log.d(TAG, "onCreateLoader id:" + id);
      // BaseActivity gets the first chance to build a loader for this id, and this class handles
      // the news id only when it returns null. For that id it builds a CursorLoader on the news URI
      // with every column, no selection and default order, and any other id yields null.
      Loader<Cursor> result = super.onCreateLoader(id, args);
      if (result != null)
      {
         return result;
      }

      if (id == Constants.NEWS_LOADER_ID)
      {
         return new CursorLoader(this, uriProvider.getNewsUri(), NewsTable.allColumns(), null, null, null);
      }
      return null;
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor data)
   {
      Log.i(TAG, "onLoadFinished id: " + loader.getId());
      super.onLoadFinished(loader, data);
      if (loader.getId() == Constants.NEWS_LOADER_ID)
      {
         // The cursor is used only as a change signal. The list is re-read through newsDao without
         // image blobs, newest updatedAt first, and then the adapter is told that everything
         // changed.
         List<NewsDto> myNews = newsDao.findAllWithoutImageOrderByUpdatedAtDesc();
         news.clear();
         news.addAll(myNews);
         adapter.notifyDataSetChanged();
      }

   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader)
   {
      Log.i(TAG, "onLoaderReset id: " + loader.getId());
      super.onLoaderReset(loader);
   }


   private void forceReloadDataByUser()
   {
      Log.i(TAG, "forceReloadDataByUser");
      showProgressDialog();
      startService(new Intent(this, NewsIntentService.class));
   }

   private void showProgressDialog()
   {
      refreshProgressDialog.setMessage(getString(R.string.updating));
      refreshProgressDialog.show();
      ProgressDialogHelper.setStandardTimeout(refreshProgressDialog);
   }

   private void downloadDataIfNecessary()
   {
      // The last sync time is null when no sync has been recorded, and SyncUtils decides from it
      // whether the service is started.
      if (SyncUtils.isSyncNecessary(newsSettings.getLastSynchronizationDate()))
      {
         showProgressDialog();
         startService(new Intent(this, NewsIntentService.class));
      }
   }

   /**
    * Any finish broadcast closes the dialog; the service sends it after a failed download too.
    */
   private BroadcastReceiver receiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         refreshProgressDialog.dismiss();
      }
   };
}
