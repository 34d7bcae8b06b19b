/*
 * Drives the whole app under Robolectric from one JUnit method. Host.start must run first, because
 * it sets the API address and takes over the async task executor that the later settle step
 * drains. The splash screen's delayed start is reached by advancing the main looper, and the
 * screen it asks for is built from its intent. The home screen's lists are then read back through
 * their adapters.
 */
package pl.valdevik.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): not a test. Plays the host: starts the club API stand-in with
 * the sample data, launches the launcher activity, follows it to the home screen, runs the
 * downloads it starts and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl-rPL")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        System.out.println("Club API stand-in at " + Host.apiUrl());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Unless the looper is advanced by the splash delay, no activity has been started yet and
        // the next intent is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BuildConfig.SPLASH_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the intent, and the intent itself is passed on, so the home screen
        // gets the same extras it would on a device.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("Opened " + next.getComponent().getShortClassName() + ", downloads started: " + Host.runStartedServices());
        // Services only start the downloads; the adapters fill once the tasks and main-thread
        // messages they post have run.
        Host.settle();

        System.out.println("Table (position " + text(home.findViewById(R.id.standings_actual_position)) + "):");
        ListView table = home.findViewById(R.id.standings_list);
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            View row = table.getAdapter().getView(i, null, table);
            // getView with no recycled view inflates a fresh row each time; rows the adapter hides
            // are skipped.
            if (row.getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(row.findViewById(R.id.todo_row_position)) + ". " + text(row.findViewById(R.id.todo_row_team))
                        + "  " + text(row.findViewById(R.id.todo_row_played)) + " m, " + text(row.findViewById(R.id.todo_row_points)) + " pkt");
            }
        }
        View nextGame = ((ListView) home.findViewById(R.id.fixtures_pager)).getAdapter().getView(0, null, null);
        System.out.println("Next game: " + text(nextGame.findViewById(R.id.header)) + ": "
                + text(nextGame.findViewById(R.id.home).findViewById(R.id.name)) + " - "
                + text(nextGame.findViewById(R.id.away).findViewById(R.id.name)) + ", "
                + text(nextGame.findViewById(R.id.date)).replace('\n', ' '));
        View lastGame = ((ListView) home.findViewById(R.id.fixtures_last_box_list)).getAdapter().getView(0, null, null);
        System.out.println("Last game: " + text(lastGame.findViewById(R.id.header)) + ": " + text(lastGame.findViewById(R.id.team_home))
                + " " + text(lastGame.findViewById(R.id.score)) + " " + text(lastGame.findViewById(R.id.team_visitors)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
