/*
 * Builds SQLite column definitions as plain strings and reads typed values from a Cursor by column
 * name. Table classes join the column helper with the Type and Option constants into CREATE TABLE
 * statements. The get methods look up the column index again on every call.
 */
package pl.valdevik.pager.common.contentprovider;

import android.database.Cursor;

public class ContentProviderHelper {
    public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
    public static final String COMMA = ",";

    /**
     * Joins the name, the type and each option with single spaces, e.g. column("_id",
     * Type.INTEGER, Option.PRIMARY_KEY, Option.AUTOINCREMENT) gives "_id integer primary key
     * autoincrement"; with no options it returns just "name type".
     */
    public static String column(String name, String type, String... options) {
        String column = name + " " + type;
        for (String option : options) {column += " " + option;}
        return column;
    }

    public static final class Type {
        public static final String INTEGER = "integer";
        public static final String TEXT = "text";
        public static final String BLOB = "blob";
    }

    public static final class Option {
        public static final String PRIMARY_KEY = "primary key";
        public static final String AUTOINCREMENT = "autoincrement";
        public static final String NOT_NULL = "not null";
    }

    /**
     * Each getter finds the column with getColumnIndexOrThrow, so a name missing from the cursor's
     * projection throws IllegalArgumentException rather than reading some other column.
     */
    public static int getInt(Cursor cursor, String field) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(field));
    }

    public static long getLong(Cursor cursor, String field) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(field));
    }

    public static String getIntAsString(Cursor cursor, String field) {
        return String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(field)));
    }

    /**
     * String.valueOf turns a SQL NULL into the four-letter string "null", so this method never
     * returns null.
     */
    public static String getString(Cursor cursor, String field) {
        return String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(field)));
    }

    /**
     * Only a stored 1 counts as true; 0 or any other integer gives false.
     */
    public static boolean getBoolean(Cursor cursor, String field) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(field)) == 1;
    }

    public static byte[] getBlob(Cursor cursor, String field) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(field));
    }
}
