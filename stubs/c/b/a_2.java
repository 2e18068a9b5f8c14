// Stand-in for the push/marketing SDK's entry point under the shrunk name the code calls (c.b.a_2):
// a cloud service, so it keeps its setup, the contact, the push token and the messages its service
// handled, for reading back. Setting a contact before setup reports an error to the callback.
package c.b;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import app.network.callback.ErrorCallback;
import c.b.c.d_2;

public final class a_2 {

    private static d_2 config;
    private static String contact;
    private static String pushToken;
    private static final List<RemoteMessage> handledMessages = new ArrayList<>();

    private a_2() {
    }

    /** Sets the SDK up. */
    public static synchronized void c(d_2 setupConfig) {
        config = setupConfig;
    }

    /** Sets the contact the device belongs to. */
    public static synchronized void a(String contactValue, ErrorCallback callback) {
        if (config == null) {
            callback.onError(new IllegalStateException("The push SDK is not set up"));
            return;
        }
        contact = contactValue;
    }

    public static synchronized void messageHandled(RemoteMessage message) {
        handledMessages.add(message);
    }

    public static synchronized void tokenReceived(String token) {
        pushToken = token;
    }

    public static synchronized d_2 getConfig() {
        return config;
    }

    public static synchronized String getContact() {
        return contact;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    public static synchronized List<RemoteMessage> getHandledMessages() {
        return new ArrayList<>(handledMessages);
    }
}
