/*
 * Manages this device's push token: it obtains the token from Firebase Instance ID, caches it in
 * private preferences with a version tag, and withdraws it from both Firebase and the app's API.
 * getRegistrationId returns a cached token only when it was stored under the current
 * REGISTRATION_VERSION. Registering completes asynchronously, with the token saved in a callback.
 * Unregistering runs synchronously and makes blocking network calls, so it must stay off the main
 * thread.
 */
package pl.valdevik.pager.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import pl.valdevik.pager.article.MessageListActivity;
import pl.valdevik.pager.common.ApiUrlProvider;

public class Registration
{
   private final static String TAG = "Registration";

   private static final String PROPERTY_REG_ID = "reg_id";
   private static final String PROPERTY_APP_VERSION = "app_version";

   /**
    * Saved with every token, so raising this value makes getRegistrationId treat older stored
    * tokens as missing. For example, a token saved under 5 reads as null once this is 6.
    */
   private static final int REGISTRATION_VERSION = 6;

   private static String SENDER_ID;

   private Context context;


   public Registration(Context context)
   {
      this.context = context;
   }

   public String getRegistrationId()
   {
      SharedPreferences prefs = getGCMPreferences();
      String registrationId = prefs.getString(PROPERTY_REG_ID, "");
      // An empty string counts as no registration, and it is also what clearRegistrationId and
      // unregistering write.
      if (registrationId.isEmpty())
      {
         Log.d(TAG, "Registration not found.");
         return null;
      }

      int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

      if (registeredVersion != REGISTRATION_VERSION)
      {
         Log.i(TAG, "App version changed.");
         return null;
      }
      return registrationId;
   }

   public void registerThisDevice() throws RegistrationException
   {
      try
      {
         // Only the request is started here, and the token arrives later in the listener.
         // Returning from this method therefore does not mean the token is stored, and failures
         // inside the listener are logged rather than thrown.
         FirebaseInstanceId.getInstance().getInstanceId()
               .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
               {
                  @Override
                  public void onComplete(@NonNull Task<InstanceIdResult> task)
                  {
                     if (!task.isSuccessful())
                     {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                     }

                     // Get new Instance ID token
                     String token = task.getResult().getToken();
                     Log.d(TAG, "TOKEN received");

                     storeRegistrationId(token);
                  }
               });
      }
      catch (Exception exception)
      {
         throw new RegistrationException(exception);
      }
   }

   public void unRegisterThisDevice() throws RegistrationException
   {

      try
      {
         // The id is read before the instance id is deleted or anything is cleared, so the API
         // call still gets the old token. If that call throws, the stored token is kept.
         String regId = getRegistrationId();
         FirebaseInstanceId.getInstance().deleteInstanceId();
         unregisterDeviceInApi(regId);
         storeRegistrationId("");
      }
      catch (Exception exception)
      {
         throw new RegistrationException(exception);
      }
   }

   private void unregisterDeviceInApi(String registrationId)
   {
      RestTemplate restTemplate = new RestTemplate();
      // The String converter lets the token be posted as a plain text body.
      restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
      try
      {
         restTemplate.postForEntity(ApiUrlProvider.getUnRegistrationUrl(), registrationId, String.class);
      }
      catch (HttpClientErrorException e)
      {
         if (HttpStatus.NOT_FOUND.equals(e.getStatusCode()))
         {
            //mozna zignorowac, bo to tylko brak takiej rejestracji
            Log.i(TAG, e.getResponseBodyAsString());
         }
         else
         {
            // Client errors other than 404 propagate and become a RegistrationException in
            // unRegisterThisDevice.
            throw e;
         }
      }
   }


   private SharedPreferences getGCMPreferences()
   {
      return context.getSharedPreferences(MessageListActivity.class.getSimpleName(), Context.MODE_PRIVATE);
   }

   private void storeRegistrationId(String regId)
   {
      final SharedPreferences prefs = getGCMPreferences();
      Log.i(TAG, "Saving regId on app version: " + REGISTRATION_VERSION);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(PROPERTY_REG_ID, regId);
      editor.putInt(PROPERTY_APP_VERSION, REGISTRATION_VERSION);
      editor.commit();
   }

   public void clearRegistrationId()
   {
      storeRegistrationId("");
   }
}
