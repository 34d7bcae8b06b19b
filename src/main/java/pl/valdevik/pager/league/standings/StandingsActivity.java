/*
 * Shows the league table from the content provider, highlighting the Arka row and its current
 * position. On creation it registers for the finish broadcast from StandingsIntentService, binds a
 * CursorLoader to the list adapter, and starts a download if SyncUtils says the last sync is too
 * old. A download, whether automatic or chosen from the menu, shows a progress dialog. The service
 * writes new rows, which the loader delivers to onLoadFinished, and its broadcast closes the
 * dialog. In portrait the won, drawn, lost and goals columns are hidden and the current position
 * is shown instead.
 */
package pl.valdevik.pager.league.standings;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;
import pl.valdevik.pager.common.contentprovider.UriProvider;
import pl.valdevik.pager.util.Constants;
import pl.valdevik.pager.util.ProgressDialogHelper;
import pl.valdevik.pager.util.SyncUtils;

public class StandingsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "StandingsActivity";

    /**
     * Loader id checked in every loader callback, so that loaders handled by BaseActivity are left
     * alone.
     */
    private static final int URL_LOADER = 1;

    /**
     * Created in onCreate and shared by the automatic and the manual refresh, so both must happen
     * after onCreate.
     */
    private ProgressDialog refreshProgressDialog;

    private StandingsSettings standingsSettings;

    private UriProvider uriProvider;

    private StandingsCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        setContentView(R.layout.standings_activity);

        refreshProgressDialog = new ProgressDialog(this, R.style.ArkaDialogTheme);

        // The receiver has to be registered before loadDataIfNecessary may start the service, or a
        // fast finish broadcast would leave the dialog open; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver,
                        new IntentFilter(Constants.INTENT_ACTION_STANDINGS_DATA_FINISHED_LOADING));

        standingsSettings = new StandingsSettings(getApplicationContext());

        uriProvider = new UriProvider(getResources());

        getListView().setDivider(null);
        // The adapter must exist before initLoader, because the loader can deliver a cursor
        // straight into adapter.swapCursor.
        prepareAdapter();

        getLoaderManager().initLoader(StandingsActivity.URL_LOADER, null, this);

        initOrientationView();

        loadDataIfNecessary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps a dialog that is still showing from outliving the
        // activity window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (refreshProgressDialog != null) {
            refreshProgressDialog.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        Log.d(TAG, "onCreateLoader");
        // The base class gets the first chance to build a loader; only when it returns null is
        // URL_LOADER handled here, and any other id yields null.
        Loader<Cursor> loader = super.onCreateLoader(loaderID, args);
        if (loader != null) {
            return loader;
        }
        if (loaderID == URL_LOADER) {
            return new CursorLoader(this, uriProvider.getStandingsUri(), StandingsTable.allColumns(), null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.i(TAG, "onLoadFinished");
        super.onLoadFinished(loader, cursor);
        if (loader.getId() == URL_LOADER) {
            adapter.swapCursor(cursor);
            // Runs after every load, so the highlighted position follows each new set of rows
            // written by the service.
            populateArkaCurrentPosition();
            // remove empty view
            View emptyView = getWindow().findViewById(R.id.standings_empty);
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.i(TAG, "onLoaderReset");
        super.onLoaderReset(loader);
        if (loader.getId() == URL_LOADER) {
            // Releasing the cursor here stops the adapter from reading a cursor the loader is
            // about to close.
            adapter.swapCursor(null);
        }
    }

    private void prepareAdapter() {
        adapter = new StandingsCursorAdapter(this, null);
        getListView().setAdapter(adapter);
    }

    /**
     * Looks the view up on every call instead of caching it.
     */
    private ListView getListView() {
        return (ListView) getWindow().findViewById(R.id.standings_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.standings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.standings_menu_reload_data:
                forceReloadDataByUser();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always starts the service, whatever the last sync time. The intent has no action, so the
     * service treats the run as user-started, shows a toast on failure and sends no notification.
     */
    private void forceReloadDataByUser() {
        Log.i(TAG, "forceReloadDataByUser");

        showProgressDialog();
        startService(new Intent(this, StandingsIntentService.class));
    }

    private void showProgressDialog() {
        refreshProgressDialog.setMessage(getString(R.string.standings_updating));
        refreshProgressDialog.show();
        // The timeout from ProgressDialogHelper is set after show, so the dialog is covered even
        // if no finish broadcast arrives.
        ProgressDialogHelper.setStandardTimeout(refreshProgressDialog);
    }

    private void dismissProgressDialog() {
        refreshProgressDialog.dismiss();
    }

    /**
     * A null date from StandingsSettings, meaning no sync has been recorded, is passed unchanged
     * to SyncUtils to decide.
     */
    private void loadDataIfNecessary() {
        Date lastSynchronizationDate = standingsSettings.getLastSynchronizationDate();
        if (SyncUtils.isSyncNecessary(lastSynchronizationDate)) {
            showProgressDialog();
            startService(new Intent(this, StandingsIntentService.class));
        }
    }

    /**
     * Sets the header row to match the rows built by StandingsCursorAdapter.bindView, which hides
     * the same four columns in portrait. The two must stay in step, or the headers and the cells
     * will not line up.
     */
    private void initOrientationView() {
        Log.i(TAG, "initOrientationView");
        TextView[] fields = {(TextView) findViewById(R.id.standings_header_won),
                (TextView) findViewById(R.id.standings_header_drawn),
                (TextView) findViewById(R.id.standings_header_lost),
                (TextView) findViewById(R.id.standings_header_goals)};

        boolean isVerticalPosition = isVerticalPosition(this);

        for (TextView field : fields) {
            field.setVisibility(isVerticalPosition ? View.GONE : View.VISIBLE);
        }

        View positionField = findViewById(R.id.standings_actual_position);
        View positionText = findViewById(R.id.standings_actual_text);

        positionField.setVisibility(isVerticalPosition ? View.VISIBLE : View.GONE);
        positionText.setVisibility(isVerticalPosition ? View.VISIBLE : View.GONE);

    }

    /**
     * Rotation 0 or 180 counts as vertical; 90 and 270 count as horizontal.
     */
    private boolean isVerticalPosition(Context activity) {
        WindowManager mWinMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int displayRotation = mWinMgr.getDefaultDisplay().getRotation();

        return displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;

    }

    /**
     * The frame is hidden first so that a failed lookup leaves no old number on screen. It becomes
     * visible only when StandingsDao finds exactly one Arka row.
     */
    private void populateArkaCurrentPosition() {
        LinearLayout positionFrame = (LinearLayout) findViewById(R.id.standings_actual_view);
        positionFrame.setVisibility(View.INVISIBLE);

        StandingsDao standingsDao = new StandingsDao(getApplicationContext());
        StandingsDto position = standingsDao.findArkaPosition();

        if (position == null) {
            return;
        }

        int actualPosition = position.getPosition();
        ((TextView) findViewById(R.id.standings_actual_position)).setText(String.valueOf(actualPosition));

        positionFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Any finish broadcast closes the dialog. The service sends it after failed downloads too, so
     * the dialog never waits for a timeout in that case.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            Log.d("receiver", "Got intent: " + intent);
        }
    };
}
