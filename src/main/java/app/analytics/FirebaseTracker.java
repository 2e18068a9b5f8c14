/*
 * Sends analytics events to Firebase Analytics by copying each event's string parameters into a
 * Bundle and calling logEvent on the FirebaseAnalytics object given at creation. The single
 * instance is created by Companion.getInstance, and trackEvent only logs once that static instance
 * exists.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;

/**
 *  Tracker for Firebase Analytics events.
 */
public final class FirebaseTracker implements EventTracker {

    /**
     * Fixed at construction, so the first instance keeps the same object for the life of the
     * process.
     */
    private final FirebaseAnalytics analytics;

    public static final Companion Companion = new Companion(null);

    private static FirebaseTracker instance;

    @Override
    public String getType() {
        return "tracker_firebase";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The argument is used only when no instance exists yet. Later calls return the stored
         * tracker and ignore the FirebaseAnalytics passed in.
         */
        public final FirebaseTracker getInstance(FirebaseAnalytics firebaseAnalytics) {
            Intrinsics.checkNotNullParameter(firebaseAnalytics, "firebaseAnalytics");
            FirebaseTracker tracker = FirebaseTracker.getInstance();
            if(tracker == null) {
                synchronized(FirebaseTracker.class) {
                    tracker = new FirebaseTracker(firebaseAnalytics, null);
                    FirebaseTracker.setInstance(tracker);
                }
            }

            return tracker;
        }
    }

    private FirebaseTracker(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    public FirebaseTracker(FirebaseAnalytics analytics, DefaultConstructorMarker marker) {
        this(analytics);
    }

    public static final FirebaseTracker getInstance() {
        return instance;
    }

    public static final void setInstance(FirebaseTracker tracker) {
        instance = tracker;
    }

    @Override
    public String toString() {
        String simpleName = FirebaseTracker.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "FirebaseTracker::class.java.simpleName");
        return simpleName;
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> parameters) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        if(instance != null) {
            Bundle parameterBundle = new Bundle();
            if(parameters != null && !parameters.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    parameterBundle.putString(entry.getKey(), entry.getValue());
                }
            }

            this.analytics.logEvent(eventName, parameterBundle);
        }
    }
}
