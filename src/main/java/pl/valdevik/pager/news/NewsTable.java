/*
 * Defines the SQLite schema of the News table: its create statement, the step that adds updatedAt,
 * and the column lists used by queries. The create statement has no updatedAt column, yet both
 * column arrays name it, so queries built from them expect onUpgradeToV3 to have run on the
 * database.
 */
package pl.valdevik.pager.news;

import android.database.sqlite.SQLiteDatabase;

import pl.valdevik.pager.common.contentprovider.ContentProviderHelper;
import pl.valdevik.pager.common.contentprovider.ContentProviderHelper.Option;
import pl.valdevik.pager.common.contentprovider.ContentProviderHelper.Type;

public class NewsTable
{
   private static final String TAG = "NewsTable";

   public static final String TABLE_NAME = "News";
   /**
    * imageBlob is the only column without a not null constraint, so a row can exist without an
    * image.
    */
   private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
         + ContentProviderHelper.column(Column.ID, Type.INTEGER, Option.PRIMARY_KEY, Option.AUTOINCREMENT) + ","
         + ContentProviderHelper.column(Column.TITLE, Type.TEXT, Option.NOT_NULL) + ","
         + ContentProviderHelper.column(Column.SUMMARY, Type.TEXT, Option.NOT_NULL) + ","
         + ContentProviderHelper.column(Column.BODY, Type.TEXT, Option.NOT_NULL) + ","
         + ContentProviderHelper.column(Column.IMAGE_URL, Type.TEXT, Option.NOT_NULL) + ","
         + ContentProviderHelper.column(Column.IMAGE_BLOB, Type.BLOB) + ","
         + ContentProviderHelper.column(Column.CREATED_AT, Type.INTEGER, Option.NOT_NULL) + ","
         + ContentProviderHelper.column(Column.READ, Type.INTEGER, Option.NOT_NULL)
         + ");";

   public static void onCreateIfNotExists(SQLiteDatabase db)
   {
      db.execSQL(DATABASE_CREATE);
   }

   public static void onUpgradeToV3(SQLiteDatabase db)
   {
      // The column is added first because the UPDATE below needs it. Copying createdAt gives
      // existing rows a value, so ordering by updatedAt still places them by age.
      db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Column.UPDATED_AT + " integer");
      db.execSQL("UPDATE " + TABLE_NAME + " SET " + Column.UPDATED_AT + " = " + Column.CREATED_AT);
   }

   public static String[] allColumns()
   {
      return new String[]
            {
                  Column.ID,
                  Column.TITLE,
                  Column.SUMMARY,
                  Column.BODY,
                  Column.IMAGE_URL,
                  Column.IMAGE_BLOB,
                  Column.CREATED_AT,
                  Column.UPDATED_AT,
                  Column.READ
            };
   }


   /**
    * Same as allColumns minus imageBlob, for list queries that should not load image bytes.
    */
   public static String[] allColumnsWithoutImage()
   {
      return new String[]
            {
                  Column.ID,
                  Column.TITLE,
                  Column.SUMMARY,
                  Column.BODY,
                  Column.IMAGE_URL,
                  Column.CREATED_AT,
                  Column.UPDATED_AT,
                  Column.READ
            };
   }


   public static final class Column
   {
      /**
       * _id is the primary-key name that Android cursor adapters and loaders expect.
       */
      static final String ID = "_id";
      static final String TITLE = "title";
      static final String SUMMARY = "summary";
      static final String BODY = "body";
      static final String IMAGE_URL = "imageUrl";
      static final String IMAGE_BLOB = "imageBlob";
      static final String CREATED_AT = "createdAt";
      static final String UPDATED_AT = "updatedAt";
      static final String READ = "read";
   }
}
