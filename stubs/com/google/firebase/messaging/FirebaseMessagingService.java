// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not available outside Android
// builds): a Service that takes each start intent as a delivery; an extra "token" is a new push
// token for onNewToken, anything else is a message for onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            String token = extras.getString("token");
            if (token != null) {
                onNewToken(token);
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A message has arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new push token has been issued. */
    public void onNewToken(String token) {
    }
}
