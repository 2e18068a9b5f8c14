// Stand-in for the push/marketing SDK's messaging service base under the shrunk name the code uses
// (c.b.m.a_2): the messages and tokens it is handed go to the SDK (c.b.a_2), which keeps them.
package c.b.m;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class a_2 extends FirebaseMessagingService {

    /** Handles one of the SDK's own messages. */
    @Override
    public void a(RemoteMessage remoteMessage) {
        c.b.a_2.messageHandled(remoteMessage);
    }

    /** Hands a new push token to the SDK. */
    @Override
    public void b(String token) {
        c.b.a_2.tokenReceived(token);
    }
}
