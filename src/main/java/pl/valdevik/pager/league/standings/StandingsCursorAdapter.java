/*
 * Binds standings cursor rows to list items, showing each team's position, points and results. The
 * Arka row gets a highlight background and font colour, and other rows alternate two backgrounds
 * by position parity. All row colours are given a fixed alpha. The won, drawn, lost and goals
 * cells are hidden when the display counts as vertical or when horizontal view has been disabled.
 * An optional list of positions limits which rows are shown; the others are collapsed to nothing.
 */
package pl.valdevik.pager.league.standings;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.common.contentprovider.ContentProviderHelper;

public class StandingsCursorAdapter extends CursorAdapter {
    private static final String TAG = "StandingsCursorAdapter";
    /**
     * Alpha out of 255 applied to every row background, so the rows are partly see-through.
     */
    public static final int ALPHA = 215;
    private final int tableHighlightBgColor;
    private final int tableHighlightFontColor;
    private int tableOddBgColor;
    private int tableEvenBgColor;
    private int tableFontColor;

    /**
     * Once set to false by disableHorizontalView, the row always uses the narrow column set,
     * whatever the rotation.
     */
    private boolean horizontalViewEnabled = true;
    /**
     * Null or empty means every row is shown. Otherwise only the listed table positions are shown.
     */
    private List<Integer> enabledPositions;

    public StandingsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        Resources resources = context.getResources();

        tableHighlightBgColor = addAlphaChannel(resources.getColor(R.color.table_highlight), ALPHA);
        tableHighlightFontColor = resources.getColor(R.color.table_highlight_font);
        tableOddBgColor = addAlphaChannel(resources.getColor(R.color.table_odd), ALPHA);
        tableEvenBgColor = addAlphaChannel(resources.getColor(R.color.table_even), ALPHA);
        tableFontColor = resources.getColor(R.color.font_color_normal);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.standings_item, parent, false);
    }

    private boolean isVisible(int position) {
        return enabledPositions == null || enabledPositions.size() == 0 || enabledPositions.contains(position);
    }

    public void disableHorizontalView() {
        horizontalViewEnabled = false;
    }

    /**
     * Uses the system display density and truncates: 5 dp at density 2.0 gives 10 px, and at
     * density 1.5 gives 7 px rather than 7.5.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Truncates too: 7 px at density 1.5 gives 4 dp, not 4.67.
     */
    public static int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView position = (TextView) view.findViewById(R.id.todo_row_position);
        TextView team = (TextView) view.findViewById(R.id.todo_row_team);
        TextView played = (TextView) view.findViewById(R.id.todo_row_played);
        TextView points = (TextView) view.findViewById(R.id.todo_row_points);
        TextView won = (TextView) view.findViewById(R.id.todo_row_won);
        TextView drawn = (TextView) view.findViewById(R.id.todo_row_drawn);
        TextView lost = (TextView) view.findViewById(R.id.todo_row_lost);
        TextView goals = (TextView) view.findViewById(R.id.todo_row_goals);
        TextView[] fields = {position, team, played, points, won, drawn, lost, goals};

        // The position column both drives filtering and is displayed, so it is read before any
        // other column.
        int positionValue = ContentProviderHelper.getInt(cursor, "position");

        // List item views are reused, so each bind must set visibility, padding and cell
        // visibility in both directions. Otherwise a collapsed row could come back hidden or a
        // shown row keep zero padding.
        if (!isVisible(positionValue)) {
            view.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
            view.requestLayout();
            changeFieldVisibility(fields, View.GONE);

            return;
        }

        view.setPadding(0, dpToPx(5), 0, dpToPx(5));
        view.requestLayout();
        view.setVisibility(View.VISIBLE);
        changeFieldVisibility(fields, View.VISIBLE);


        position.setText(String.valueOf(positionValue));
        team.setText(ContentProviderHelper.getString(cursor, "team"));
        played.setText(ContentProviderHelper.getIntAsString(cursor, "played"));
        points.setText(ContentProviderHelper.getIntAsString(cursor, "points"));
        won.setText(ContentProviderHelper.getIntAsString(cursor, "won"));
        drawn.setText(ContentProviderHelper.getIntAsString(cursor, "drawn"));
        lost.setText(ContentProviderHelper.getIntAsString(cursor, "lost"));
        goals.setText(ContentProviderHelper.getIntAsString(cursor, "goals_for") + "-"
                + ContentProviderHelper.getIntAsString(cursor, "goals_against"));

        // Any value above zero in the arka column marks the row for highlighting.
        boolean isArka = ContentProviderHelper.getInt(cursor, "arka") > 0;
        if (isArka) {
            view.setBackgroundColor(tableHighlightBgColor);
            for (TextView field : fields) {
                field.setTextColor(tableHighlightFontColor);
            }
        } else {
            // Even positions take the table_odd colour and odd positions take table_even. For
            // example, position 2 uses tableOddBgColor and position 3 uses tableEvenBgColor.
            view.setBackgroundColor(positionValue % 2 == 0 ? tableOddBgColor : tableEvenBgColor);
            for (TextView field : fields) {
                field.setTextColor(tableFontColor);
            }
        }

        boolean verticalPosition = isVerticalPosition(context);

        TextView[] additionalFields = {won, drawn, lost, goals};
        // Runs after all fields were made visible above, so in portrait only the four extra cells
        // end up hidden.
        changeFieldVisibility(additionalFields, verticalPosition ? View.GONE : View.VISIBLE);
    }

    private void changeFieldVisibility(TextView[] fields, int visibility) {
        for (TextView field : fields) {
            field.setVisibility(visibility);
        }
    }

    private boolean isVerticalPosition(Context context) {
        if (!horizontalViewEnabled) {
            return true;
        }
        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayRotation = mWinMgr.getDefaultDisplay().getRotation();

        return displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
    }

    /**
     * The source colour's own alpha is dropped and replaced by the given value.
     */
    private int addAlphaChannel(int color, int alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The new filter only applies to rows bound after this call; nothing here refreshes the views
     * already shown.
     */
    public void setEnabledPositions(List<Integer> enabledPositions) {
        this.enabledPositions = enabledPositions;
    }
}
