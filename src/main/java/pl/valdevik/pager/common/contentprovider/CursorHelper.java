/*
 * Closes a cursor, doing nothing when it is null.
 */
package pl.valdevik.pager.common.contentprovider;

import android.database.Cursor;

public class CursorHelper {
    public static void close(Cursor cursor) {
        if(cursor != null) {
            cursor.close();
        }
    }
}
