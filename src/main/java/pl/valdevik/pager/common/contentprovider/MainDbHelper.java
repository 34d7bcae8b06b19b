/*
 * Creates and migrates the app's SQLite database file, handing each table's DDL to that table's
 * own class.
 */
package pl.valdevik.pager.common.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import pl.valdevik.pager.article.MessageTable;
import pl.valdevik.pager.league.fixtures.FixturesTable;
import pl.valdevik.pager.league.standings.StandingsTable;
import pl.valdevik.pager.news.NewsTable;

class MainDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "MainDbHelper";
    private static final String DATABASE_NAME = "Arka.db";
    private static final int DATABASE_VERSION = 4;

    public MainDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "Database onCreate ");
        // A fresh database is treated as an upgrade from version 0, so every creation step below
        // runs.
        onUpgrade(database, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Database upgrade old: "+ oldVersion + " new: "+newVersion);

        // The cases have no break, so execution starts at the stored version and runs every later
        // step; e.g. oldVersion 2 runs NewsTable.onUpgradeToV3 and then creates the fixtures
        // table. A new schema step belongs in a new case placed last, with DATABASE_VERSION raised
        // to match.
        switch (oldVersion) {
            case 0:
                MessageTable.onCreateIfNotExists(db);
            case 1:
                StandingsTable.onCreateIfNotExists(db);
                NewsTable.onCreateIfNotExists(db);
            case 2:
                NewsTable.onUpgradeToV3(db);
            case 3:
                FixturesTable.onCreateIfNotExists(db);
            default:
                break;
        }
        Log.d(TAG, "Database created!");
    }
}
