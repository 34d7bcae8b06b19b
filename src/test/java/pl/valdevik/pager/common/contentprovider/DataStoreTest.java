/*
 * Tests the content provider and the database helper through the platform APIs. ContentResolver
 * calls go against the URIs from UriProvider, and raw SQLite files are built to look like earlier
 * schema versions. The first test works one table fully and checks that the other three answer
 * their URIs. The second rebuilds Arka.db for versions 1 to 3 and opens it with MainDbHelper to
 * force the upgrade.
 */
package pl.valdevik.pager.common.contentprovider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.valdevik.pager.article.MessageTable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private Application context;
    private UriProvider uris;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        uris = new UriProvider(context.getResources());
    }

    @Test
    public void providerServesEveryTableByItsUri() {
        ContentResolver resolver = context.getContentResolver();
        Uri article = uris.getMessagesUri();
        assertEquals("content://pl.valdevik.pager.league/Article", article.toString());
        // insert returns the new row's URI with the id appended, which parseId reads back.
        long id = ContentUris.parseId(resolver.insert(article, values("title", "A", "createdAt", 1, "read", 0)));
        assertEquals(2, resolver.bulkInsert(article, new ContentValues[]{
                values("title", "B", "createdAt", 2, "read", 0), values("title", "C", "createdAt", 3, "read", 1)}));
        assertEquals(1, resolver.update(article, values("read", 1), "_id=?", new String[]{String.valueOf(id)}));
        // A was set to read and C was inserted read, so two rows match; removing B then leaves A
        // and C.
        assertEquals(2, count(article, "read=1"));
        assertEquals(1, resolver.delete(article, "title=?", new String[]{"B"}));
        assertEquals(2, count(article, null));

        // Each remaining table gets one row through its own URI and is found again by a selection
        // on that row.
        resolver.insert(uris.getStandingsUri(), values("position", 1, "team", "Arka", "played", 1, "won", 1, "drawn", 0,
                "lost", 0, "goals_for", 2, "goals_against", 0, "points", 3, "arka", 1));
        resolver.insert(uris.getNewsUri(), values("_id", 7, "title", "N", "summary", "", "body", "", "imageUrl", "",
                "createdAt", "2026-12-01 10:00:00", "updatedAt", "2026-12-01 10:00:00", "read", 0));
        resolver.insert(uris.getFixturesUri(), values("_id", 9, "home", "Arka", "away", "Gość", "timestamp", 5));
        assertEquals(1, count(uris.getStandingsUri(), "arka=1"));
        assertEquals(1, count(uris.getNewsUri(), "_id=7"));
        assertEquals(1, count(uris.getFixturesUri(), "_id=9"));
    }

    @Test
    public void olderDatabasesAreUpgradedToVersion4() {
        for (int version = 1; version <= 3; version++) {
            // Deleting first gives every pass an empty file, so tables from the previous version
            // never carry over.
            context.deleteDatabase("Arka.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Arka.db"), null);
            // Version 1 has only the Article table.
            MessageTable.onCreateIfNotExists(old);
            if (version >= 2) {
                // Version 2 adds Standings and a News table without updatedAt, with one News row
                // whose createdAt is 42.
                old.execSQL("CREATE TABLE Standings (_id integer primary key autoincrement, position integer not null, "
                        + "team text not null, played integer not null, won integer not null, drawn integer not null, "
                        + "lost integer not null, goals_for integer not null, goals_against integer not null, "
                        + "points integer not null, arka integer not null)");
                old.execSQL("CREATE TABLE News (_id integer primary key autoincrement, title text not null, "
                        + "summary text not null, body text not null, imageUrl text not null, imageBlob blob, "
                        + "createdAt integer not null, read integer not null)");
                old.execSQL("INSERT INTO News (title, summary, body, imageUrl, createdAt, read) VALUES ('N', '', '', '', 42, 0)");
            }
            if (version == 3) {
                old.execSQL("ALTER TABLE News ADD COLUMN updatedAt integer");
                old.execSQL("UPDATE News SET updatedAt = 17");
            }
            old.execSQL("INSERT INTO Article (title, createdAt, read) VALUES ('kept', 1, 0)");
            // Stamping the old version is what makes the helper run its upgrade when it opens the
            // file.
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = new MainDbHelper(context).getReadableDatabase();
            assertEquals(4, db.getVersion());
            // The upgrade keeps Article rows and leaves Fixtures and Standings present but empty.
            // A version 2 News row gets updatedAt copied from createdAt, 42, and a version 3 value
            // of 17 is kept.
            assertEquals(1, rows(db, "SELECT * FROM Article WHERE title = 'kept'"));
            assertEquals(0, rows(db, "SELECT * FROM Fixtures"));
            assertEquals(0, rows(db, "SELECT * FROM Standings"));
            if (version == 2) {
                assertEquals(1, rows(db, "SELECT * FROM News WHERE updatedAt = 42"));
            }
            if (version == 3) {
                assertEquals(1, rows(db, "SELECT * FROM News WHERE updatedAt = 17"));
            }
            // Closing releases the file before the next pass deletes it.
            db.close();
        }
    }

    private static int rows(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }

    private int count(Uri uri, String selection) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Reads alternating key and value arguments; Integer values stay integers and any other value
     * is cast to String, so it must be a String or null.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                values.put((String) pairs[i], (Integer) value);
            } else {
                values.put((String) pairs[i], (String) value);
            }
        }
        return values;
    }
}
