/*
 * Checked wrapper for any exception raised while registering or unregistering.
 */
package pl.valdevik.pager.registration;

public class RegistrationException extends Exception
{
   public RegistrationException(Exception exception)
   {
      super(exception);
   }
}
