/*
 * Main-thread callbacks that receive the outcome of UnRegistrationAsyncTask.
 */
package pl.valdevik.pager.registration;

public interface UnRegistrationAsyncTaskDelegate
{
   void unRegistrationFailed();

   void unRegistrationSuccessful();
}
