/*
 * Runs Registration.unRegisterThisDevice off the main thread, where its blocking Firebase and HTTP
 * calls belong, and reports to a delegate on the main thread. The delegate and the context are
 * held weakly, so the task keeps neither alive.
 */
package pl.valdevik.pager.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

public class UnRegistrationAsyncTask extends AsyncTask<Object, Integer, Boolean>
{
   private static final String TAG = "UnRegistrationAsyncTask";

   private WeakReference<UnRegistrationAsyncTaskDelegate> activityReference;
   private WeakReference<Context> appContextReference;

   public UnRegistrationAsyncTask(UnRegistrationAsyncTaskDelegate activity, Context applicationContext)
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
      // True means the token was deleted, withdrawn from the API and cleared locally. A collected
      // context or any exception yields false.
      try
      {
         Context context = appContextReference.get();
         if (context != null)
         {
            Registration registration = new Registration(context);
            registration.unRegisterThisDevice();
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

      // A collected delegate gets no callback; a null or false result goes to
      // unRegistrationFailed.
      UnRegistrationAsyncTaskDelegate delegate = activityReference.get();
      if (delegate != null)
      {

         if (done != null && done)
         {
            delegate.unRegistrationSuccessful();
         }
         else
         {
            delegate.unRegistrationFailed();
         }
      }
      else
      {
         Log.w(TAG, "delegate is null, so results will not be published");
      }
   }
}
