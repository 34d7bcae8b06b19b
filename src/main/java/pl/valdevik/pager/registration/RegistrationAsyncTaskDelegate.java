/*
 * Main-thread callbacks that receive the outcome of RegistrationAsyncTask.
 */
package pl.valdevik.pager.registration;

public interface RegistrationAsyncTaskDelegate
{
   void registrationFailed();

   void registrationSuccessful();
}
