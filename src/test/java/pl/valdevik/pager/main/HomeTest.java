/*
 * Tests of the splash screen and the home screen. The splash screen sets three dynamic shortcuts,
 * then starts MainActivity after a delay. MainActivity starts two download services, shows a
 * progress dialog until they finish, and then shows a three-row mini table and the next and last
 * games. Clicks on those lists open the full standings and fixtures screens. The tests also check
 * how the mini table picks its rows at the ends of the table, the round header used when a game
 * has no season, and the social buttons, alarm and first-launch dialog. Host.writeData changes the
 * stub API data, and Host.runService stores that data before the activity is built.
 */
package pl.valdevik.pager.main;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;
import pl.valdevik.pager.SplashScreenActivity;
import pl.valdevik.pager.league.fixtures.FixturesIntentService;
import pl.valdevik.pager.league.standings.StandingsIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void splashSetsShortcutsThenOpensMainScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShortcutManager shortcuts = splash.getSystemService(ShortcutManager.class);
        // The splash screen sets exactly three dynamic shortcuts during setup.
        assertEquals(3, shortcuts.getDynamicShortcuts().size());

        // Nothing is started at 1400 ms, but after 100 ms more MainActivity is started and the
        // splash finishes. So the delay is over 1400 ms and at most 1500 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeScreenDownloadsAndShowsTableAndGames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The first launch also shows an AlertDialog, as the last test confirms, so the
        // ProgressDialog is picked out by its type.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertTrue(progress.isShowing());
        // Both services the activity started must finish before the dialog hides.
        assertEquals(2, Host.runStartedServices());
        Host.settle();
        assertFalse(progress.isShowing());

        // In the stub table Arka is third, so the mini table shows the team above and the team
        // below it.
        assertEquals("[Pogoń, Arka, Wisła]", miniTable(main));
        assertEquals("3", ((TextView) main.findViewById(R.id.standings_actual_position)).getText().toString());

        // The adapters accept a null parent here, and the first row holds the next game and the
        // last result.
        View next = ((ListView) main.findViewById(R.id.fixtures_pager)).getAdapter().getView(0, null, null);
        assertEquals("Lechia", ((TextView) next.findViewById(R.id.away).findViewById(R.id.name)).getText().toString());
        View last = ((ListView) main.findViewById(R.id.fixtures_last_box_list)).getAdapter().getView(0, null, null);
        assertEquals("0:3", ((TextView) last.findViewById(R.id.score)).getText().toString());

        ((ListView) main.findViewById(R.id.standings_list)).performItemClick(null, 0, 0);
        assertEquals("pl.valdevik.pager.league.standings.StandingsActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ListView games = main.findViewById(R.id.fixtures_pager);
        games.performItemClick(null, 0, 0);
        assertEquals("pl.valdevik.pager.league.fixtures.FixturesListActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void miniTableTakesTheThreePositionsAroundTheClubAtBothEnds() throws Exception {
        // With Arka first of five, the mini table shows positions 1 to 3. With Arka fifth, it
        // shows 3 to 5. At each end the three rows stay inside the table instead of centring on
        // the club.
        Host.writeData("table.json", table(1));
        Host.runService(new Intent(RuntimeEnvironment.getApplication(), StandingsIntentService.class));
        // A new MainActivity is built after each run, so it reads the table just stored.
        assertEquals("[Arka, Team 2, Team 3]", miniTable(Robolectric.buildActivity(MainActivity.class).setup().get()));
        Host.writeData("table.json", table(5));
        Host.runService(new Intent(RuntimeEnvironment.getApplication(), StandingsIntentService.class));
        assertEquals("[Team 3, Team 4, Arka]", miniTable(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void nextGameWithoutASeasonIsHeadedByItsRound() throws Exception {
        // The stub fixtures are read from the project directory, and the season string is replaced
        // with JSON null.
        String fixtures = new String(Files.readAllBytes(Paths.get("stubs/clubapi/data/fixtures.json")), StandardCharsets.UTF_8);
        Host.writeData("fixtures.json", fixtures.replace("\"2026/27\"", "null"));
        Host.runService(new Intent(RuntimeEnvironment.getApplication(), FixturesIntentService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        View next = ((ListView) main.findViewById(R.id.fixtures_pager)).getAdapter().getView(0, null, null);
        // With no season, the header shows the round.
        assertEquals("Kolejka 19", Host.text(next, R.id.header));
    }

    /**
     * Builds a five-row table with only position, team name and the "arka" flag. That is enough
     * for the mini table.
     */
    private static String table(int arkaPosition) {
        StringBuilder json = new StringBuilder("[");
        for (int position = 1; position <= 5; position++) {
            json.append(position > 1 ? "," : "").append("{\"position\":").append(position).append(",\"team\":\"")
                    .append(position == arkaPosition ? "Arka" : "Team " + position).append("\",\"arka\":")
                    .append(position == arkaPosition).append("}");
        }
        return json.append("]").toString();
    }

    /**
     * Host.settle runs first so the list is filled. Only rows the adapter makes visible are
     * counted, because the adapter can hold more rows than the three it shows.
     */
    private static String miniTable(MainActivity main) {
        Host.settle();
        ListView table = main.findViewById(R.id.standings_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            View row = table.getAdapter().getView(i, null, table);
            if (row.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) row.findViewById(R.id.todo_row_team)).getText().toString());
            }
        }
        return shown.toString();
    }

    @Test
    public void socialButtonsWhatsNewAndSchedule() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Setup schedules exactly one alarm and shows the AlertDialog on the first launch.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.support.v7.app.AlertDialog));

        int[] buttons = {R.id.btn_fb, R.id.btn_twitter, R.id.btn_instagram, R.id.btn_yt, R.id.btn_arkatv, R.id.btn_tickets, R.id.btn_shop};
        List<String> opened = new ArrayList<>();
        for (int id : buttons) {
            main.findViewById(id).performClick();
            // Each click must start an ACTION_VIEW intent. Only the host of its data URI is
            // recorded.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(Uri.parse(intent.getDataString()).getHost());
        }
        assertEquals("[www.facebook.com, twitter.com, instagram.com, www.youtube.com, tv.club.example, "
                + "tickets.club.example, www.fanshop.example]", opened.toString());

        // the what's new dialog is shown once per version
        ShadowDialog.reset();
        // ShadowDialog.reset cleared the dialogs from the first launch, so this check sees only
        // the second launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.support.v7.app.AlertDialog));
    }
}
