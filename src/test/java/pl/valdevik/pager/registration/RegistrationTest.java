/*
 * Tests device registration with the push token, token refresh through MessagingService and
 * withdrawal through UnRegistrationAsyncTask. Each delegate callback appends "successful" or
 * "failed" to one shared list, so the assertions compare that list's text with the expected run of
 * outcomes. Before each test, setUp starts the Host and builds a fresh Registration on the
 * Robolectric application. The tests call Host.settle after each task or register call and before
 * they assert. They also write the stored token's "MessageListActivity" preferences directly to
 * set up cases.
 */
package pl.valdevik.pager.registration;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.Host;
import pl.valdevik.pager.common.fcm.MessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The test is the tasks' delegate: they hold it weakly, and the runner keeps the test alive. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest implements RegistrationAsyncTaskDelegate, UnRegistrationAsyncTaskDelegate {

    private Application context;
    private Registration registration;
    /**
     * Registration and unregistration callbacks add the same words, so the list records the order
     * of outcomes, not which task produced them.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        registration = new Registration(context);
    }

    @Test
    public void registrationStoresTheInstanceTokenAndReports() {
        new RegistrationAsyncTask(this, context).execute();
        Host.settle();
        // Exactly one entry shows that exactly one callback fired.
        assertEquals("[successful]", reports.toString());
        assertNotNull(registration.getRegistrationId());

        // a token stored under another registration version counts as missing
        context.getSharedPreferences("MessageListActivity", 0).edit().putInt("app_version", 5).commit();
        assertNull(registration.getRegistrationId());
    }

    @Test
    public void refreshedTokenIsPostedAndAConflictClearsTheStoredOne() throws Exception {
        registration.registerThisDevice();
        Host.settle();
        // The service is built and created through Robolectric, and its callback is called
        // directly, as the push service would.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onNewToken("new-token");
        assertNotNull(registration.getRegistrationId());

        // the server knows new-token already: 409
        service.onNewToken("new-token");
        assertNull(registration.getRegistrationId());
    }

    @Test
    public void unregistrationWithdrawsTheTokenEverywhere() throws Exception {
        registration.registerThisDevice();
        Host.settle();
        String token = registration.getRegistrationId();
        // Posting the token first means the first withdrawal below acts on a token the server
        // holds.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);

        new UnRegistrationAsyncTask(this, context).execute();
        Host.settle();
        assertNull(registration.getRegistrationId());

        // the server forgot it: a second withdrawal gets 404, which is ignored
        context.getSharedPreferences("MessageListActivity", 0).edit().putString("reg_id", token).commit();
        new UnRegistrationAsyncTask(this, context).execute();
        Host.settle();
        // The 404 still reports success, hence a second "successful".
        assertEquals("[successful, successful]", reports.toString());

        registration.registerThisDevice();
        Host.settle();
        // A new registration after the withdrawal yields a token different from the withdrawn one.
        assertNotEquals(token, registration.getRegistrationId());

        // with the server gone the withdrawal fails
        Host.stopApi();
        // The finally block starts the API again even if the task or settle throws.
        try {
            new UnRegistrationAsyncTask(this, context).execute();
            Host.settle();
        } finally {
            Host.startApi();
        }
        // The third entry is the failure caused by the stopped server.
        assertEquals("[successful, successful, failed]", reports.toString());
    }

    public void registrationFailed() {
        reports.add("failed");
    }

    public void registrationSuccessful() {
        reports.add("successful");
    }

    public void unRegistrationFailed() {
        reports.add("failed");
    }

    public void unRegistrationSuccessful() {
        reports.add("successful");
    }
}
