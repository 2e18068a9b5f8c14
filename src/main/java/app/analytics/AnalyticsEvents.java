package app.analytics;

import g.u.d.DefaultConstructorMarker;
import g.u.d.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ellevex.android.app.AbstractApplication;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.AppSettings;

/**
 * Main class which dispatches events to registered analytics trackers. Provides additional functionality
 * for setting common parameters for all events and adds some default values for parameters.
 */
public final class AnalyticsEvents {

    private final List trackers;

    private final TimeLogger timeLogger;

    public static final EventsCompanion Companion = new EventsCompanion((DefaultConstructorMarker)null);

    private static AnalyticsEvents instance;

    private static final String TAG;

    public static final class EventsCompanion {

        private EventsCompanion() {
        }

        public EventsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final AnalyticsEvents getInstance() {
            AnalyticsEvents analyticsEvents = AnalyticsEvents.getInstance();
            if(analyticsEvents == null) {
                synchronized(AnalyticsEvents.class) {
                    analyticsEvents = new AnalyticsEvents((DefaultConstructorMarker)null);
                    AnalyticsEvents.setInstance(analyticsEvents);
                }
            }

            return analyticsEvents;
        }
    }

    private final void dispatchEvent(String eventName, Map parameters) {
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers -- skip.");
        } else {
            Iterator iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = (EventTracker)iterator.next();
                tracker.trackEvent(eventName, (Map)parameters);
            }
        }
    }

    private final void trackTimedEvent(String eventName) {
        Map parameters = (Map)(new b.d.a_2());
        long timeMs = this.timeLogger.stopTimer(eventName);
        if(timeMs != -1L) {
            parameters.put("interval", String.valueOf(timeMs));
            this.addDefaultParameters((Map)parameters);
            this.dispatchEvent(eventName, (Map)parameters);
        }

    }

    private final void addDefaultParameters(Map parameters) {
        parameters.put("flavor", "sportStoreExample");
        parameters.put("version_code", String.valueOf(420100));
        parameters.put("play_services_version", String.valueOf(DeviceUtils.INSTANCE.getPlayServicesVersion(AbstractApplication.Companion.getInstance())));
        String jSessionID = AppConfig.companion.getInstance().getRemoteConfigRegex();
        if(jSessionID != null) {
            parameters.put("cookie_j_session_id", jSessionID);
        }

        String slaveId = AppConfig.companion.getInstance().getAppUrl();
        if(slaveId != null) {
            parameters.put("cookie_slave_id", slaveId);
        }

        parameters.put("logged_in", String.valueOf(AppSettings.Companion.getInstance(AbstractApplication.Companion.getInstance()).getLoggedIn()));
    }

    public final void startTimer(String eventName) {
        Intrinsics.b(eventName, "eventName");
        this.timeLogger.startTimer(eventName);
    }

    public final void finishEvent(String eventName) {
        Intrinsics.b(eventName, "eventName");
        this.timeLogger.markFinished(eventName);
        this.trackTimedEvent(eventName);
    }

    public final void trackEvent(String eventName, String trackerType) {
        Intrinsics.b(eventName, "eventName");
        Intrinsics.b(trackerType, "trackerType");
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers -- skip.");
        } else {
            Map parameters = (Map)(new b.d.a_2());
            this.addDefaultParameters((Map)parameters);
            Iterator iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = (EventTracker)iterator.next();
                if(Intrinsics.a("tracker_console", tracker.getType()) || Intrinsics.a(trackerType, tracker.getType())) {
                    tracker.trackEvent(eventName, (Map)parameters);
                }
            }

        }
    }

    public final void trackEvent(String eventName) {
        Intrinsics.b(eventName, "eventName");
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers. -- skip --");
        } else {
            Map parameters = (Map)(new b.d.a_2());
            this.addDefaultParameters((Map)parameters);
            Iterator iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = (EventTracker)iterator.next();
                tracker.trackEvent(eventName, (Map)parameters);
            }

        }
    }

    public final void trackEvent(String eventName, Map<String, String> parameters) {
        Intrinsics.b(eventName, "eventName");
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers. -- skip --");
        } else {
            Map errorMessage = (Map)(new b.d.a_2());
            this.addDefaultParameters((Map)errorMessage);
            if(parameters != null) {
                errorMessage.putAll(parameters);
            }
            Iterator iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = (EventTracker)iterator.next();
                tracker.trackEvent(eventName, errorMessage);
            }

        }
    }

    public final void attachTracker(EventTracker tracker) {
        Intrinsics.b(tracker, "tracker");
        if(!this.trackers.contains(tracker)) {
            AppLog.logDebug(TAG, "|Attaching tracker| => " + tracker.getClass().getSimpleName());
            this.trackers.add(tracker);
        } else {
            AppLog.logDebug(TAG, tracker + " is already attached. -- skip --");
        }

        AppLog.logDebug(TAG, "|Active trackers| => " + this.trackers);
    }

    private AnalyticsEvents() {
        this.trackers = (List)(new ArrayList());
        this.timeLogger = TimeLogger.Companion.getInstance();
    }

    public AnalyticsEvents(DefaultConstructorMarker marker) {
        this();
    }

    public static final AnalyticsEvents getInstance() {
        return instance;
    }

    public static final void setInstance(AnalyticsEvents analyticsEvents) {
        instance = analyticsEvents;
    }

    static {
        String simpleName = AnalyticsEvents.class.getSimpleName();
        Intrinsics.a(simpleName, "AnalyticsEvents::class.java.simpleName");
        TAG = simpleName;
    }
}
