/*
 * Defines the SQLite schema of the Standings table and the column-name constants that queries and
 * cursors use. The CREATE statement is assembled once from ContentProviderHelper.column fragments,
 * and onCreateIfNotExists runs it. allColumns gives the projection that reads back every column,
 * in the same order as the table definition.
 */
package pl.valdevik.pager.league.standings;

import android.database.sqlite.SQLiteDatabase;

import pl.valdevik.pager.common.contentprovider.ContentProviderHelper;
import pl.valdevik.pager.common.contentprovider.ContentProviderHelper.Option;
import pl.valdevik.pager.common.contentprovider.ContentProviderHelper.Type;

public class StandingsTable {
    private static final String TAG = StandingsTable.class.getSimpleName();

    public static final String TABLE_NAME = "Standings";

    /**
     * "IF NOT EXISTS" turns a repeated call on a database that already holds the table into a
     * no-op. Every column except _id is NOT NULL, so an insert that leaves out any statistic, the
     * team or the arka value fails. Column order here is not the declaration order of Column: arka
     * comes last.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME + "("
            + ContentProviderHelper.column(Column.ID, Type.INTEGER, Option.PRIMARY_KEY, Option.AUTOINCREMENT) + ","
            + ContentProviderHelper.column(Column.POSITION, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.TEAM, Type.TEXT, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.PLAYED, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.WON, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.DRAWN, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.LOST, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.GOALS_FOR, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.GOALS_AGAINST, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.POINTS, Type.INTEGER, Option.NOT_NULL) + ","
            + ContentProviderHelper.column(Column.ARKA, Type.INTEGER, Option.NOT_NULL)
            + ");";

    /**
     * Names shared by the DDL, the projection and cursor lookups. The id column is named "_id"
     * because Android's CursorAdapter requires a column of exactly that name for row ids.
     */
    public static final class Column {
        public static final String ID = "_id";
        public static final String POSITION = "position";
        public static final String TEAM = "team";
        public static final String ARKA = "arka";
        public static final String PLAYED = "played";
        public static final String WON = "won";
        public static final String DRAWN = "drawn";
        public static final String LOST = "lost";
        public static final String GOALS_FOR = "goals_for";
        public static final String GOALS_AGAINST = "goals_against";
        public static final String POINTS = "points";
    }

    public static void onCreateIfNotExists(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Builds a new array on each call, so a caller may change it freely. The order matches the
     * CREATE statement, with arka last.
     */
    public static String[] allColumns() {
        return new String[] {
            Column.ID,
            Column.POSITION,
            Column.TEAM,
            Column.PLAYED,
            Column.WON,
            Column.DRAWN,
            Column.LOST,
            Column.GOALS_FOR,
            Column.GOALS_AGAINST,
            Column.POINTS,
            Column.ARKA
        };
    }
}
