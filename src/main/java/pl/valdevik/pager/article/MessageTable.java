/*
 * Holds the schema of the message table, which is stored under the name Article: its column names,
 * the creation SQL and the column projection used for queries.
 */
package pl.valdevik.pager.article;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MessageTable {

	public static final String TABLE_NAME = "Article";

	/**
	 * IF NOT EXISTS makes repeated calls of onCreateIfNotExists harmless; READ stores the read
	 * flag as an integer because SQLite has no boolean type.
	 */
	public static final String MESSAGE_TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS  "
			+ TABLE_NAME + " (" + Column._ID + " integer primary key,"
			+ Column.TITLE + " text,"
			+ Column.INFO + " text,"
			+ Column.CREATED_AT + " integer,"
			+ Column.CATEGORY + " text,"
			+ Column.URL + " text,"
			+ Column.READ + " integer"
			+ " )";

	/**
	 * Same order as the CREATE statement; BaseActivity passes this array as the CursorLoader
	 * projection.
	 */
	public static String[] allColumns() {
		return new String[]{
				Column._ID,
				Column.TITLE,
				Column.INFO,
				Column.CREATED_AT,
				Column.CATEGORY,
				Column.URL,
				Column.READ};
	}

	public static void onCreateIfNotExists(SQLiteDatabase database) {
		database.execSQL(MESSAGE_TABLE_CREATE_SQL);
	}

	// When increase version
	public static void onUpgrade(SQLiteDatabase database) {
	}

	public static final class Column implements BaseColumns {

		public static final String TITLE = "title";
		public static final String INFO = "info";
		public static final String CREATED_AT = "createdAt";
		public static final String CATEGORY = "category";
		public static final String URL = "url";
		public static final String READ = "read";
	}

}
