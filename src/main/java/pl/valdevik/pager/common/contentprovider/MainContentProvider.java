/*
 * Exposes the app's SQLite database through the ContentProvider interface, where the last path
 * segment of each URI names the table to act on. Each operation opens the database through
 * MainDbHelper and runs the matching SQLiteDatabase call. Each write then notifies the
 * ContentResolver on the same URI, so cursors returned by query, which register for that URI via
 * setNotificationUri, can reload.
 */
package pl.valdevik.pager.common.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MainContentProvider extends ContentProvider {
    private static final String TAG = "MainContentProvider";

    private MainDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper only opens or creates the database file when getWritableDatabase is
        // first called, so nothing touches the disk here.
        dbHelper = new MainDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(getTableFromUri(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        long id = sqlDB.insert(getTableFromUri(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended to the request URI, e.g. .../News with id 7 becomes
        // .../News/7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTableFromUri(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // All rows go in one transaction: if any insert throws, endTransaction runs without
        // setTransactionSuccessful, every row from this call is rolled back and no change
        // notification is sent. An empty array commits nothing, still notifies and returns 0.
        database.beginTransaction();
        try {
            for (ContentValues value : values) {
                long id = database.insertOrThrow(table, null, value);
                if (id <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            database.setTransactionSuccessful();
            getContext().getContentResolver()
                    .notifyChange(uri, null);

            return values.length;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        int rowsDeleted = sqlDB.delete(getTableFromUri(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        int rowsUpdated = sqlDB.update(getTableFromUri(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    private String getTableFromUri(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
