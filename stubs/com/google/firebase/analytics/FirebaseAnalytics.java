// Stand-in for Firebase Analytics (not available outside Android builds): a cloud service, so it only
// keeps the events and user id it was given, for reading back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Every event is kept; Firebase drops events whose name breaks its rules, such as more
        // than 40 characters.
        events.add(Pair.create(name, params));
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Sets a user property: kept only by the analytics servers. */
    public void setUserProperty(String name, String value) {
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }

    public String getUserId() {
        return userId;
    }
}
