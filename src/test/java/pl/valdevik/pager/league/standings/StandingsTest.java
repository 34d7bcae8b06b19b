/*
 * Tests of StandingsActivity and StandingsIntentService. They cover downloading and showing the
 * table, the extra columns in landscape, when a background run posts a position notification, and
 * how a failed download is reported. A run with the "backgroundTask" action counts as background,
 * and a run without an action counts as started by the user. Host.writeData replaces the
 * table.json the stub API serves, and the table helper builds that data. Host.runService finishes
 * before the next assertion, so the stored table and any notification can be read at once. The
 * position notification is read at id 2.
 */
package pl.valdevik.pager.league.standings;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandingsTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tableScreenDownloadsAndShowsTheWholeTable() throws Exception {
        StandingsActivity activity = Robolectric.buildActivity(StandingsActivity.class).setup().get();
        // The progress dialog shows until the one service the activity started has run.
        // Host.runStartedServices reports that count as 1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Host.runStartedServices());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView list = activity.findViewById(R.id.standings_list);
        // The stub table has six rows, with Arka third, at list index 2, as the position label
        // confirms.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.standings_empty).getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.standings_actual_position)).getText().toString());

        // Each row is built from a null convertView, so its colours come only from the adapter.
        // Arka's highlighted background differs from the row above it, and rows 0 and 1 differ
        // from each other.
        View second = row(list, 1);
        View arka = row(list, 2);
        View first = row(list, 0);
        assertEquals("Arka", ((TextView) arka.findViewById(R.id.todo_row_team)).getText().toString());
        assertEquals("35", ((TextView) arka.findViewById(R.id.todo_row_points)).getText().toString());
        assertEquals(context.getColor(R.color.table_highlight_font),
                ((TextView) arka.findViewById(R.id.todo_row_team)).getCurrentTextColor());
        int highlight = background(arka);
        assertNotEquals(highlight, background(second));
        assertNotEquals(background(second), background(first));
        // portrait hides won, drawn, lost and goals
        assertEquals(View.GONE, arka.findViewById(R.id.todo_row_won).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.standings_header_goals).getVisibility());

        // The reload menu item only starts the service again. The test reads that start from the
        // application's queue.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.standings_menu_reload_data));
        assertEquals(StandingsIntentService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void landscapeShowsAllColumns() throws Exception {
        // The rotation is set before the activity is built, so the rows are created in landscape.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The table is stored before the activity starts, and Host.settle lets the list load from
        // storage.
        Host.runService(new Intent(context, StandingsIntentService.class));
        StandingsActivity activity = Robolectric.buildActivity(StandingsActivity.class).setup().get();
        Host.settle();
        View arka = row((ListView) activity.findViewById(R.id.standings_list), 2);
        // Goals are shown as goals for, a hyphen, then goals against.
        assertEquals("28-15", ((TextView) arka.findViewById(R.id.todo_row_goals)).getText().toString());
        assertEquals(View.VISIBLE, arka.findViewById(R.id.todo_row_won).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.standings_header_won).getVisibility());
    }

    @Test
    public void backgroundRunNotifiesAPositionChangeOnlyWhenPointsRose() throws Exception {
        Intent background = new Intent(context, StandingsIntentService.class).setAction("backgroundTask");
        // The first background run stores the stub table, with Arka third on 35 points. There is
        // no earlier state to compare with, so nothing is posted.
        Host.runService(background);
        assertNull(notification());

        // same position, more points: nothing
        table(3, 36);
        // A notification needs both a new position and more points. The steps go 3/35 to 3/36
        // (same position, nothing), 3/36 to 4/36 (no new points, nothing), then 4/36 to 2/38 (both
        // changed, notified).
        Host.runService(background);
        assertNull(notification());
        // new position without points: nothing
        table(4, 36);
        Host.runService(background);
        assertNull(notification());
        // new position and more points
        table(2, 38);
        Host.runService(background);
        assertEquals("Aktualnie zajmujemy 2 lokatę", notification().extras.getString(Notification.EXTRA_TEXT));
        // First place uses its own text in place of the numbered position text. It is posted under
        // the same id 2.
        table(1, 41);
        Host.runService(background);
        assertEquals("Gdynia miastem lidera!", notification().extras.getString(Notification.EXTRA_TEXT));

        // a user-started run never notifies
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // All notifications are cancelled first, so the null check below shows that this
        // user-started run posted nothing.
        table(2, 44);
        Host.runService(new Intent(context, StandingsIntentService.class));
        assertNull(notification());
        // The stored position still changes to 2 even though no notification was posted.
        assertEquals(2, new StandingsDao(context).findArkaPosition().getPosition());
    }

    @Test
    public void failedDownloadKeepsRowsAndToastsOnlyForTheUser() throws Exception {
        // A successful run first stores the stub table, so the failed runs below have rows to
        // keep.
        Host.runService(new Intent(context, StandingsIntentService.class));
        Host.stopApi();
        try {
            // A failed background run shows no toast.
            Host.runService(new Intent(context, StandingsIntentService.class).setAction("backgroundTask"));
            assertEquals(0, ShadowToast.shownToastCount());
            // A failed run started by the user shows a toast whose text starts with the failure
            // message.
            Host.runService(new Intent(context, StandingsIntentService.class));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nie udało się zaktualizować tabeli"));
        } finally {
            // The stub API is restarted in finally, so a failed assertion does not leave it
            // stopped.
            Host.startApi();
        }
        // Neither failed run replaced the stored table, so Arka is still third.
        assertEquals(3, new StandingsDao(context).findArkaPosition().getPosition());
    }

    /**
     * Builds a six-row table JSON. Arka takes arkaPosition with arkaPoints, and every other row
     * gets 50 minus its position, for example 49 at position 1. Only Arka's row has "arka" set to
     * true.
     */
    private static void table(int arkaPosition, int arkaPoints) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int position = 1; position <= 6; position++) {
            boolean arka = position == arkaPosition;
            json.append(position > 1 ? "," : "").append("{\"position\":").append(position)
                    .append(",\"team\":\"").append(arka ? "Arka" : "Team " + position)
                    .append("\",\"played\":18,\"won\":1,\"drawn\":1,\"lost\":1,\"goals\":{\"goalsFor\":1,\"goalsAgainst\":1},\"points\":")
                    .append(arka ? arkaPoints : 50 - position).append(",\"arka\":").append(arka).append("}");
        }
        Host.writeData("table.json", json.append("]").toString());
    }

    /**
     * A null convertView makes each call inflate a new row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Expects the row background to be a plain ColorDrawable. Any other drawable makes the cast
     * throw.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }
}
