/*
 * Runs Registration.registerThisDevice off the main thread and reports the outcome to a delegate
 * on the main thread. Both the delegate and the context are held weakly, so the task keeps neither
 * alive.
 */
package pl.valdevik.pager.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

public class RegistrationAsyncTask extends AsyncTask<Object, Integer, Boolean>
{
   private static final String TAG = "RegistrationAsyncTask";

   private WeakReference<RegistrationAsyncTaskDelegate> activityReference;
   private WeakReference<Context> appContextReference;

   public RegistrationAsyncTask(RegistrationAsyncTaskDelegate activity, Context applicationContext)
   {
      activityReference = new WeakReference<>(activity);
      appContextReference = new WeakReference<>(applicationContext);
   }

   @Override
   protected void onPreExecute()
   {
      Log.i(TAG, "onPreExecute");
   }

   @Override
   protected Boolean doInBackground(Object[] params)
   {
      try
      {
         Context context = appContextReference.get();
         if (context != null)
         {
            Registration registration = new Registration(context);
            registration.registerThisDevice();
            return true;
         }
         else
         {
            Log.e(TAG, "activity == null");
         }
      }
      catch (Exception e)
      {
         Log.e(TAG, "doInBackground", e);
      }
      return false;
   }

   @Override
   protected void onPostExecute(Boolean done)
   {
      Log.i(TAG, "onPostExecute");

      // A delegate that has been collected gets no callback; otherwise a null or false result goes
      // to registrationFailed.
      RegistrationAsyncTaskDelegate delegate = activityReference.get();
      if (delegate != null)
      {

         if (done != null && done)
         {
            delegate.registrationSuccessful();
         }
         else
         {
            delegate.registrationFailed();
         }
      }
      else
      {
         Log.w(TAG, "delegate is null, so results will not be published");
      }
   }
}
