/*
 * Stand-in for Firebase Cloud Messaging's service (the push service can't be had here): a plain
 * Service whose two callbacks the app overrides. Whoever plays the push service builds the
 * subclass and calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
