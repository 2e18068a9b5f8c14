// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not available outside Android builds):
// a cloud service, so it only keeps the topics it was asked to subscribe to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    /** The shared instance. */
    public static FirebaseMessaging b() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public void a(String topic) {
        topics.add(topic);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
