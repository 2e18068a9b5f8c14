/*
 * Forwards analytics events to App Center Analytics as a lazily created singleton EventTracker.
 * AnalyticsEvents passes each event name and its string parameter map to trackEvent, which hands
 * them straight to Analytics.trackEvent.
 */
package app.analytics;

import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import ellevex.android.utils.AppLog;

/**
 *  Tracker that sends events to App Center analytics.
 */
public final class AppCenterTracker implements EventTracker {

    public static final Companion Companion = new Companion(null);

    private static final String TAG;

    private static AppCenterTracker instance;

    /**
     * AnalyticsEvents.trackEvent(eventName, trackerType) compares against this value to route an
     * event only to this tracker.
     */
    @Override
    public String getType() {
        return "tracker_appcenter";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the stored instance when present; otherwise it creates and stores one.
         */
        public final AppCenterTracker getInstance() {
            AppCenterTracker tracker = AppCenterTracker.getInstance();
            if(tracker == null) {
                synchronized(AppCenterTracker.class) {
                    tracker = new AppCenterTracker(null);
                    AppCenterTracker.setInstance(tracker);
                }
            }

            return tracker;
        }
    }

    private AppCenterTracker() {
    }

    public AppCenterTracker(DefaultConstructorMarker marker) {
        this();
    }

    public static final AppCenterTracker getInstance() {
        return instance;
    }

    public static final void setInstance(AppCenterTracker tracker) {
        instance = tracker;
    }

    static {
        String simpleName = AppCenterTracker.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "AppCenterTracker::class.java.simpleName");
        TAG = simpleName;
    }

    /**
     * A null parameter map sends nothing at all. A RuntimeException from the App Center call is
     * logged with its message and not rethrown, so AnalyticsEvents still reaches the trackers
     * after this one.
     */
    @Override
    public void trackEvent(String eventName, Map<String, String> parameters) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        if(parameters != null) {
            try {
                Analytics.trackEvent(eventName, parameters);
            } catch (RuntimeException event) {
                AppLog.logError(TAG, event.getMessage(), (Throwable)event);
            }
        }
    }

    /**
     * Returns the simple class name, which AnalyticsEvents prints in its debug list of active
     * trackers.
     */
    @Override
    public String toString() {
        String simpleName = AppCenterTracker.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "AppCenterTracker::class.java.simpleName");
        return simpleName;
    }
}
