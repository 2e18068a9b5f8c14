// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not available outside Android builds):
// a cloud service, so subscribing to a topic has nothing to do here.
package com.google.firebase.messaging;

/**
 * Its subscribeToTopic returns void and does nothing; Firebase's returns a Task.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    /** The shared instance. */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public void subscribeToTopic(String topic) {
    }
}
