/*
 * Stores the last news synchronization time as epoch milliseconds in the private sp_news
 * preferences file.
 */
package pl.valdevik.pager.news;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import pl.valdevik.pager.util.Constants;

public class NewsSettings
{
   private final static String TAG = "NewsSettings";

   private final static String SP_KEY_LAST_SYNCHRONIZATION_MILLIS = "SP_KEY_LAST_SYNCHRONIZATION_MILLIS";

   private SharedPreferences sharedPreferences;


   public NewsSettings(Context applicationContext)
   {
      sharedPreferences = applicationContext.getSharedPreferences(Constants.NEWS_SP_FILENAME, Context.MODE_PRIVATE);
   }

   public Date getLastSynchronizationDate()
   {
      // The -1 default and any other non-positive value both mean that no sync was recorded, so
      // null is returned.
      long millis = sharedPreferences.getLong(SP_KEY_LAST_SYNCHRONIZATION_MILLIS, -1);
      if (millis <= 0)
         return null;
      return new Date(millis);
   }

   public void setLastSynchronizationDate(Date date)
   {
      SharedPreferences.Editor prefEditor = sharedPreferences.edit();
      // The date must be non-null, and commit writes synchronously, so the value is saved when
      // this returns.
      prefEditor.putLong(SP_KEY_LAST_SYNCHRONIZATION_MILLIS, date.getTime());
      prefEditor.commit();
   }
}
