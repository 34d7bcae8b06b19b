/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. A data payload carrying
 * an article JSON string is parsed into a MessageDto and stored through MessageStorage. It may
 * then show a notification of recent unread messages, and a broadcast is always sent so the
 * message list can refresh. A new token is posted to the registration endpoint together with any
 * stored previous token.
 */
package pl.valdevik.pager.common.fcm;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import pl.valdevik.pager.article.MessageDto;
import pl.valdevik.pager.article.MessageListActivity;
import pl.valdevik.pager.article.MessageStorage;
import pl.valdevik.pager.common.ApiUrlProvider;
import pl.valdevik.pager.common.notification.MessageNotificationManager;
import pl.valdevik.pager.registration.Registration;
import pl.valdevik.pager.settings.UserSettings;

public class MessagingService extends FirebaseMessagingService {
    public static final String TAG = "MessagingService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String,String> data = remoteMessage.getData();
        // Only data payloads with an "article" key are handled; any other message is just logged
        // by sender.
        if (data.size() > 0) {
            if(data.containsKey("article")) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                // Dates in the article JSON must match yyyy-MM-dd HH:mm:ss. Gson returns null for
                // a JSON null value, and that case is logged rather than stored.
                MessageDto messageDto = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create()
                        .fromJson(data.get("article"), MessageDto.class);
                if(messageDto != null) {
                    handleMessage(messageDto);
                } else {
                    Log.w(TAG, "article is null");
                }
            }
        }
    }


    public void handleMessage(MessageDto messageDto) {
        UserSettings userSettings = new UserSettings(getApplicationContext());
        MessageStorage messageStorage = new MessageStorage(getApplicationContext());

        // The row id returned by storage is copied onto the DTO, narrowed to int.
        long messageId = messageStorage.add(messageDto);
        messageDto.setId((int)messageId);
        Log.d(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
        // A notification goes out only when at least one category has notifications enabled and at
        // least one unread message in those categories arrived within the last 12 hours. All such
        // messages are passed to it, not just the new one.
        Set<String> enabledCategories = userSettings.getInformationCategoriesNotificationEnabled();
        if (enabledCategories.size() > 0) {
            List<MessageDto> unreadMessages = messageStorage.getUnreadByCategoriesInLastHours(enabledCategories, 12);
            if (unreadMessages.size() > 0) {
                MessageNotificationManager messageNotificationManager =
                        new MessageNotificationManager(getApplicationContext());
                messageNotificationManager.sendNotification(unreadMessages);
            }
        }

        // The list-update broadcast is sent whether or not a notification was shown.
        Intent updateMessageList = new Intent(MessageListActivity.UPDATE_LIST_ACTION);
        getApplicationContext().sendBroadcast(updateMessageList);
    }

    /**
     * Sends the token, together with the previously stored one if any, to the registration endpoint.
     * A conflict response clears the stored registration id.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Registration registration = new Registration(getBaseContext());

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        try {
            // Any failure reading the stored id is swallowed, so the new token is still sent, just
            // without old_token.
            String oldToken = registration.getRegistrationId();
            if (oldToken != null) {
                params.put("old_token", oldToken);
            }
        } catch (Exception e) {
            // ignore this exception
        }

        try {
            // With GsonHttpMessageConverter registered, the params map is written as a JSON object
            // holding token and, when known, old_token.
            RestTemplate client = new RestTemplate();
            client.getMessageConverters().add(new StringHttpMessageConverter());
            client.getMessageConverters().add(new GsonHttpMessageConverter());

            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(params, requestHeaders);

            client.postForEntity(ApiUrlProvider.getRegistrationUrl(), requestEntity, String.class);

        } catch (HttpClientErrorException e) {
            // A 409 Conflict clears the locally stored registration id instead of failing; every
            // other client error, and any other exception, propagates to the caller.
            if(HttpStatus.CONFLICT.equals(e.getStatusCode())) {
                registration.clearRegistrationId();
                Log.d(TAG, e.getResponseBodyAsString());
            } else throw e;
        } catch (Exception e) {
            throw e;
        }
    }
}
