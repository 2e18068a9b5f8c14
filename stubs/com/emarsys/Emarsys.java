// Stand-in for the Emarsys SDK's entry point (an AAR, not on a Maven class path): a cloud service,
// so it keeps its setup, the contact, the push token and the messages its service handled, for
// reading back. Setting a contact before setup reports an error to the callback.
package com.emarsys;

import com.emarsys.config.EmarsysConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import app.network.callback.ErrorCallback;

public final class Emarsys {

    private static EmarsysConfig config;
    private static String contact;
    private static String pushToken;
    private static final List<RemoteMessage> handledMessages = new ArrayList<>();

    private Emarsys() {
    }

    public static synchronized void setup(EmarsysConfig setupConfig) {
        config = setupConfig;
    }

    /** Sets the contact the device belongs to. */
    public static synchronized void setContact(String contactValue, ErrorCallback callback) {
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

    public static synchronized EmarsysConfig getConfig() {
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
