// Stand-in for the Emarsys SDK's messaging service base (an AAR, not on a Maven class path): the
// messages and tokens it is handed go to the SDK (Emarsys), which keeps them.
package com.emarsys.service;

import com.emarsys.Emarsys;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class EmarsysMessagingService extends FirebaseMessagingService {

    /** Handles one of the SDK's own messages. */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only recorded; no notification is shown, unlike the SDK's service.
        Emarsys.messageHandled(remoteMessage);
    }

    /** Hands a new push token to the SDK. */
    @Override
    public void onNewToken(String token) {
        Emarsys.tokenReceived(token);
    }
}
