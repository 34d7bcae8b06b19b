/*
 * Home screen showing a standings excerpt around the arka team's row, the nearest game, the last
 * played game and a set of link buttons. onCreate builds the DAOs and settings objects, registers
 * one local broadcast receiver and wires the views. It then starts two cursor loaders, for
 * standings and fixtures, whose results arrive in onLoadFinished. Last, it starts a download
 * service for each dataset whose last synchronisation is stale. A progress dialog shown while
 * downloading is closed by the services' finish broadcasts or by a timeout.
 */
package pl.valdevik.pager.main;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.ActivityLauncher;
import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;
import pl.valdevik.pager.common.contentprovider.UriProvider;
import pl.valdevik.pager.league.fixtures.FixturesDao;
import pl.valdevik.pager.league.fixtures.FixturesIntentService;
import pl.valdevik.pager.league.fixtures.FixturesSettings;
import pl.valdevik.pager.league.fixtures.FixturesTable;
import pl.valdevik.pager.league.fixtures.GameDto;
import pl.valdevik.pager.league.standings.StandingsCursorAdapter;
import pl.valdevik.pager.league.standings.StandingsDao;
import pl.valdevik.pager.league.standings.StandingsDto;
import pl.valdevik.pager.league.standings.StandingsIntentService;
import pl.valdevik.pager.league.standings.StandingsSettings;
import pl.valdevik.pager.league.standings.StandingsTable;
import pl.valdevik.pager.schedule.BootReceiver;
import pl.valdevik.pager.settings.UserSettings;
import pl.valdevik.pager.util.Constants;
import pl.valdevik.pager.util.ProgressDialogHelper;
import pl.valdevik.pager.util.SyncUtils;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "MainActivity";

    private FixturesDao fixturesDao;
    /**
     * Holds this so the anonymous click listeners can pass the activity to ActivityLauncher.
     */
    private MainActivity activity;
    private BroadcastReceiver receiver;
    private StandingsSettings standingsSettings;
    private FixturesSettings fixturesSettings;
    private UriProvider uriProvider;
    private StandingsCursorAdapter adapter;

    private ActivityLauncher activityLauncher = new ActivityLauncher();

    /**
     * Created in onCreate. Shown by showProgressDialog and closed by the receiver or onDestroy.
     */
    private ProgressDialog refreshProgressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "SENDER_ID:YOUR_SENDER_ID");
        Log.d(TAG, "FLAVOR:prod");
        Log.d(TAG, "API_URL:http://api.club.example/");
        super.onCreate(bundle);

        activity = this;
        setContentView(R.layout.main_activity);

        // Must exist before setupBroadcastReceiver and synchroniseDataIfNecessary, because both
        // use it.
        refreshProgressDialog = new ProgressDialog(this, R.style.ArkaDialogTheme);
        uriProvider = new UriProvider(getResources());
        fixturesDao = new FixturesDao(getApplicationContext());
        standingsSettings = new StandingsSettings(getApplicationContext());
        fixturesSettings = new FixturesSettings(getApplicationContext());
        // With readAgain false, the defaults from the preferences XML are written only if they
        // were never applied before. It runs before UserSettings reads the settings below, so
        // first-run values are in place.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // register broadcast receiver
        setupBroadcastReceiver();

        UserSettings userSettings = new UserSettings(this);
        // The background scheduler is ensured only while the user has synchronisation enabled.
        if (userSettings.isSynchronisationEnabled()) {
            BootReceiver.ensureSchedulerIsActive(this);
        }

        // setupStandings must run before the loaders start. onLoadFinished calls adapter, and
        // initLoader can deliver an already loaded result right away.
        setupStandings();
        setupNextGameBox();
        setupLastPlayedGameBox();
        initOrientationView();
        setupMenuButtons();

        getLoaderManager().initLoader(Constants.STANDINGS_LOADER_ID, null, this);
        getLoaderManager().initLoader(Constants.FIXTURES_LOADER_ID, null, this);

        synchroniseDataIfNecessary();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserSettings userSettings = new UserSettings(this);
        // The flag is saved before the box is shown. onResume runs on every return to the screen,
        // so without the saved flag the box would reappear each time; this way it shows once per
        // version.
        if (userSettings.shouldShowSettingsOnStart()) {
            userSettings.saveSettingsOnStartAlreadyShownForCurrentVersion();
            showNewVersionAlertBox();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate. A single unregister call removes both of
        // its filter registrations. Dismissing the dialog keeps it from outliving the activity
        // window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        if (refreshProgressDialog != null) {
            refreshProgressDialog.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The base class gets first choice of the loader; only when it returns null are the
        // standings and fixtures ids handled here.
        Loader loader = super.onCreateLoader(id, args);

        if (loader != null) {
            return loader;
        }

        // No selection and no sort order are passed, so rows come in the provider's default order.
        // Both loaders project every column of their table.
        if (id == Constants.STANDINGS_LOADER_ID) {
            return new CursorLoader(this, uriProvider.getStandingsUri(),
                    StandingsTable.allColumns(), null, null, null);
        } else if (id == Constants.FIXTURES_LOADER_ID) {
            return new CursorLoader(this, uriProvider.getFixturesUri(), FixturesTable.allColumns(),
                    null, null, null);
        }

        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Main", intent.toString());
        super.onNewIntent(intent);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.i(TAG, "onLoadFinished");
        super.onLoadFinished(loader, data);
        if (loader.getId() == Constants.STANDINGS_LOADER_ID) {
            // Enabled positions are set before swapCursor, so the rows drawn from the new cursor
            // already use them. The current position is read again through StandingsDao rather
            // than from this cursor.
            adapter.setEnabledPositions(analyzeEnabledStandingPositions(data));
            adapter.swapCursor(data);
            populateArkaCurrentPosition();
        } else if (loader.getId() == Constants.FIXTURES_LOADER_ID) {
            // The fixtures cursor itself is not read. Each box queries FixturesDao again, so a
            // loader result acts only as a signal that the data changed.
            setupLastPlayedGameBox();
            setupNextGameBox();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        if (loader.getId() == Constants.STANDINGS_LOADER_ID) {
            // Releases the adapter's cursor. The fixtures boxes hold DTOs rather than a cursor, so
            // they need no reset.
            adapter.swapCursor(null);
        }
    }

    private void setupLastPlayedGameBox() {
        GameDto lastPlayedGame = fixturesDao.getLastPlayedGame();
        // INVISIBLE rather than GONE, so the box keeps its space in the layout when there is no
        // played game.
        findViewById(R.id.fixtures_last_box).setVisibility(
                (lastPlayedGame != null ? View.VISIBLE : View.INVISIBLE));

        if (lastPlayedGame == null) {
            return;
        }

        // A one-element list, because the list view needs an adapter. Each call installs a new
        // adapter that replaces the previous one. Tapping the row opens the full fixtures list.
        List<GameDto> array = new ArrayList<>();
        array.add(lastPlayedGame);

        ListView listView = (ListView) findViewById(R.id.fixtures_last_box_list);
        listView.setAdapter(new LastPlayedGameAdapter(this, R.layout.main_last_played_game, array));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                activityLauncher.startFixturesList(activity);
            }
        });
    }

    private void setupNextGameBox() {
        GameDto nearestGame = fixturesDao.getNearestGame();
        // Works the same way as the last-game box, with the nearest game and NextGameAdapter.
        findViewById(R.id.fixtures_box).setVisibility((nearestGame != null ? View.VISIBLE : View.INVISIBLE));

        if (nearestGame == null) {
            return;
        }

        List<GameDto> array = new ArrayList<>();
        array.add(nearestGame);

        ListView listView = (ListView) findViewById(R.id.fixtures_pager);
        listView.setAdapter(new NextGameAdapter(this, R.layout.fixtures_list_item, array));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                activityLauncher.startFixturesList(activity);
            }
        });
    }

    /**
     * Both finish actions go to one receiver; each closes the progress dialog, while the screen
     * updates come from the loaders.
     */
    private void setupBroadcastReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("receiver", "Got intent: " + intent);
                // The two filters below admit only these two actions, so no other case is needed.
                switch (intent.getAction()) {
                    case Constants.INTENT_ACTION_STANDINGS_DATA_FINISHED_LOADING:
                        refreshProgressDialog.dismiss();
                        break;
                    case Constants.INTENT_ACTION_FIXTURES_DATA_FINISHED_LOADING:
                        refreshProgressDialog.dismiss();
                        break;
                }
            }
        };
        // The same receiver is registered twice, once for each action.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        receiver,
                        new IntentFilter(Constants.INTENT_ACTION_STANDINGS_DATA_FINISHED_LOADING));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        receiver,
                        new IntentFilter(Constants.INTENT_ACTION_FIXTURES_DATA_FINISHED_LOADING));
    }

    /**
     * Each button only forwards the activity to its ActivityLauncher method.
     */
    private void setupMenuButtons() {
        findViewById(R.id.btn_fb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.startFacebook(activity);
            }
        });

        findViewById(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.startTwitter(activity);
            }
        });

        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.openInstagramWeb(activity);
            }
        });

        findViewById(R.id.btn_yt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.openYouTubeWeb(activity);
            }
        });

        findViewById(R.id.btn_arkatv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.openArkaTvWeb(activity);
            }
        });

        findViewById(R.id.btn_tickets).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.openTicketsWeb(activity);
            }
        });

        findViewById(R.id.btn_shop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityLauncher.openFansHomeWeb(activity);
            }
        });
    }

    private void setupStandings() {
        // Removes the row dividers and the overscroll effect. Tapping any row opens the full
        // standings screen.
        getStandingsListView().setDivider(null);

        getStandingsListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        getStandingsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                activityLauncher.startStandings(activity);
            }
        });

        // The adapter starts with no cursor, and the standings loader provides one later.
        // disableHorizontalView is called before the adapter is attached to the list.
        adapter = new StandingsCursorAdapter(this, null);
        adapter.disableHorizontalView();
        getStandingsListView().setAdapter(adapter);
    }

    private void synchroniseDataIfNecessary() {
        // Each dataset is checked on its own. When both are stale, the same dialog is shown twice
        // and both services start, and the first finish broadcast to arrive closes the shared
        // dialog.
        if (SyncUtils.isSyncNecessary(standingsSettings.getLastSynchronizationDate())) {
            Log.d(TAG, "start standings synchronisation");

            showProgressDialog();
            startService(new Intent(this, StandingsIntentService.class));
        }

        if (SyncUtils.isSyncNecessary(fixturesSettings.getLastSynchronizationDate())) {
            Log.d(TAG, "start fixture synchronisation");

            showProgressDialog();
            startService(new Intent(this, FixturesIntentService.class));
        }
    }

    /**
     * A finish broadcast closes the dialog; the timeout from ProgressDialogHelper covers a download
     * whose finish broadcast never arrives.
     */
    private void showProgressDialog() {
        // The field is set in onCreate before the first call, so this guard only matters for later
        // calls.
        if (refreshProgressDialog == null) {
            return;
        }
        refreshProgressDialog.setMessage(getString(R.string.updating));
        System.out.println("XXX 3");
        refreshProgressDialog.show();
        ProgressDialogHelper.setStandardTimeout(refreshProgressDialog);
    }


    private void initOrientationView() {
        Log.d(TAG, "initOrientationView");

        // Hides the won, drawn, lost and goals column headers and shows the current-position box,
        // giving this screen its compact table layout.
        TextView orientationTxt[] = new TextView[]{
                (TextView) findViewById(R.id.standings_header_won),
                (TextView) findViewById(R.id.standings_header_drawn),
                (TextView) findViewById(R.id.standings_header_lost),
                (TextView) findViewById(R.id.standings_header_goals),
        };

        for (TextView txt: orientationTxt) {
            txt.setVisibility(View.GONE);
        }

        View view = findViewById(R.id.standings_actual_position);
        View txt = findViewById(R.id.standings_actual_text);

        view.setVisibility(View.VISIBLE);
        txt.setVisibility(View.VISIBLE);
    }

    /**
     * Picks three standing positions around the arka team. For example, position 1 gives [1, 2,
     * 3]; last place in a 16-team table gives [16, 15, 14]; position 5 gives [4, 5, 6]. With no
     * arka row, or a position below 1, the list is empty. The position comes from StandingsDao,
     * while the team count comes from the loader cursor.
     */
    private List<Integer> analyzeEnabledStandingPositions(Cursor data) {
        List<Integer> standings = new ArrayList<>();
        StandingsDto arkaPosition = getArkaPosition();

        if (arkaPosition == null) {
            return standings;
        }
        int pos = arkaPosition.getPosition();

        if (pos < 1) {
           return standings;
        }

        int teamsCount = data.getCount();

        // The first-place check comes before the last-place check, so a one-team table still
        // yields [1, 2, 3].
        if (pos == 1) {
            standings.add(1);
            standings.add(2);
            standings.add(3);

        } else if (pos == teamsCount) {
            standings.add(pos);
            standings.add(pos - 1);
            standings.add(pos - 2);

        } else {
            standings.add(pos - 1);
            standings.add(pos);
            standings.add(pos + 1);
        }

        return standings;
    }


    private ListView getStandingsListView() {
        // Looks the list up through the window on every call rather than caching it.
        return (ListView)this.getWindow().findViewById(R.id.standings_list);
    }

    private void showNewVersionAlertBox() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(activity, R.style.ArkaDialogTheme);

        // Html.fromHtml renders the markup in the string resource. The only button closes the
        // dialog.
        alertBox.setTitle(R.string.whats_new_title)
                .setMessage(Html.fromHtml(getString(R.string.whats_new)))
                .setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alertBox.create();
        dialog.show();
    }


    private void populateArkaCurrentPosition() {
        LinearLayout mainPositionView = (LinearLayout)findViewById(R.id.standings_actual_view);
        // Hidden first, so the box stays hidden when there is no arka row. It becomes visible only
        // after the position text is set.
        mainPositionView.setVisibility(View.INVISIBLE);

        StandingsDto position = getArkaPosition();
        if (position == null) {
            return;
        }

        int pos = position.getPosition();

        TextView posView = (TextView)findViewById(R.id.standings_actual_position);
        posView.setText(String.valueOf(pos));

        mainPositionView.setVisibility(View.VISIBLE);
    }

    @Nullable
    private StandingsDto getArkaPosition() {
        // Creates a new DAO and runs a query on each call, and may return null. A single standings
        // load calls it twice.
        return new StandingsDao(this.getApplicationContext()).findArkaPosition();
    }
}
