/*
 * Fans analytics events out to every attached EventTracker, after filling each event's parameter
 * map with shared defaults: flavor, version code, Play services version, session cookies and login
 * state. One instance is created lazily through Companion.getInstance and holds the tracker list
 * and the shared TimeLogger. Trackers must be attached with attachTracker before events go
 * anywhere; while the list is empty, every track call only logs a warning. Timed events need
 * startTimer before finishEvent, which stops the timer and sends the measured time as the
 * "interval" parameter.
 */
package app.analytics;

import android.util.ArrayMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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

    /**
     * Registration order is dispatch order; attachTracker only ever adds to this list, so a
     * tracker stays attached for the life of the instance.
     */
    private final List<EventTracker> trackers;

    /**
     * Shared with every other TimeLogger.Companion.getInstance caller, so timer names are global
     * across the app.
     */
    private final TimeLogger timeLogger;

    public static final EventsCompanion Companion = new EventsCompanion(null);

    private static AnalyticsEvents instance;

    private static final String TAG;

    public static final class EventsCompanion {

        private EventsCompanion() {
        }

        public EventsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the stored instance when one exists; otherwise it creates one, stores it through
         * setInstance and returns it, so later calls reuse the same tracker list.
         */
        public final AnalyticsEvents getInstance() {
            AnalyticsEvents analyticsEvents = AnalyticsEvents.getInstance();
            if(analyticsEvents == null) {
                synchronized(AnalyticsEvents.class) {
                    analyticsEvents = new AnalyticsEvents(null);
                    AnalyticsEvents.setInstance(analyticsEvents);
                }
            }

            return analyticsEvents;
        }
    }

    /**
     * Sends the given map exactly as received, without adding defaults, so callers must fill it
     * first.
     */
    private final void dispatchEvent(String eventName, Map<String, String> parameters) {
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers -- skip.");
        } else {
            Iterator<EventTracker> iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = iterator.next();
                tracker.trackEvent(eventName, parameters);
            }
        }
    }

    /**
     * stopTimer returns -1 when no timer with this name exists, and then nothing is sent.
     * Otherwise the elapsed milliseconds become "interval": a timer started at 1000 and finished
     * at 1250 goes out as "250", together with the default parameters.
     */
    private final void trackTimedEvent(String eventName) {
        Map<String, String> parameters = new ArrayMap<>();
        long timeMs = this.timeLogger.stopTimer(eventName);
        if(timeMs != -1L) {
            parameters.put("interval", String.valueOf(timeMs));
            this.addDefaultParameters(parameters);
            this.dispatchEvent(eventName, parameters);
        }

    }

    /**
     * Adds keys in place and overwrites existing values under the same keys. The two cookie
     * entries are left out when AppConfig returns null for them; the other four keys are always
     * present.
     */
    private final void addDefaultParameters(Map<String, String> parameters) {
        parameters.put("flavor", "sportStoreExample");
        parameters.put("version_code", String.valueOf(420100));
        parameters.put("play_services_version", String.valueOf(DeviceUtils.INSTANCE.getPlayServicesVersion(AbstractApplication.Companion.getInstance())));
        String jSessionID = AppConfig.Companion.getInstance().getJSessionId();
        if(jSessionID != null) {
            parameters.put("cookie_j_session_id", jSessionID);
        }

        String slaveId = AppConfig.Companion.getInstance().getSlaveId();
        if(slaveId != null) {
            parameters.put("cookie_slave_id", slaveId);
        }

        parameters.put("logged_in", String.valueOf(AppSettings.Companion.getInstance(AbstractApplication.Companion.getInstance()).getLoggedIn()));
    }

    public final void startTimer(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        this.timeLogger.startTimer(eventName);
    }

    /**
     * markFinished records the end time first, so the stopTimer call inside trackTimedEvent
     * measures up to now. That call also removes the entry, so a second finishEvent for the same
     * name sends nothing.
     */
    public final void finishEvent(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        this.timeLogger.markFinished(eventName);
        this.trackTimedEvent(eventName);
    }

    /**
     * Builds the default parameters once and hands the same map to every tracker whose getType
     * equals trackerType. Trackers of type "tracker_console" receive every such event as well.
     * With trackerType "tracker_firebase" and the Firebase and App Center trackers attached, only
     * the Firebase one receives it.
     */
    public final void trackEvent(String eventName, String trackerType) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        Intrinsics.checkNotNullParameter(trackerType, "trackerType");
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers -- skip.");
        } else {
            Map<String, String> parameters = new ArrayMap<>();
            this.addDefaultParameters(parameters);
            Iterator<EventTracker> iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = iterator.next();
                if(Intrinsics.areEqual("tracker_console", tracker.getType()) || Intrinsics.areEqual(trackerType, tracker.getType())) {
                    tracker.trackEvent(eventName, parameters);
                }
            }

        }
    }

    /**
     * Sends only the default parameters, to every attached tracker.
     */
    public final void trackEvent(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers. -- skip --");
        } else {
            Map<String, String> parameters = new ArrayMap<>();
            this.addDefaultParameters(parameters);
            Iterator<EventTracker> iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = iterator.next();
                tracker.trackEvent(eventName, parameters);
            }

        }
    }

    /**
     * Caller parameters are copied after the defaults, so a caller key such as "logged_in"
     * replaces the default value. A null map sends just the defaults, and the caller's map is
     * never modified.
     */
    public final void trackEvent(String eventName, Map<String, String> parameters) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        if(this.trackers == null || this.trackers.isEmpty()) {
            AppLog.logWarning(TAG, "No attached trackers. -- skip --");
        } else {
            Map<String, String> eventParameters = new ArrayMap<>();
            this.addDefaultParameters(eventParameters);
            if(parameters != null) {
                eventParameters.putAll(parameters);
            }
            Iterator<EventTracker> iterator = this.trackers.iterator();

            while(iterator.hasNext()) {
                EventTracker tracker = iterator.next();
                tracker.trackEvent(eventName, eventParameters);
            }

        }
    }

    /**
     * Duplicates are found with List.contains, which uses equals. Attaching the same singleton
     * tracker twice therefore keeps a single entry, and its events are not delivered twice.
     */
    public final void attachTracker(EventTracker tracker) {
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        if(!this.trackers.contains(tracker)) {
            AppLog.logDebug(TAG, "|Attaching tracker| => " + tracker.getClass().getSimpleName());
            this.trackers.add(tracker);
        } else {
            AppLog.logDebug(TAG, tracker + " is already attached. -- skip --");
        }

        AppLog.logDebug(TAG, "|Active trackers| => " + this.trackers);
    }

    private AnalyticsEvents() {
        this.trackers = new ArrayList<>();
        this.timeLogger = TimeLogger.Companion.getInstance();
    }

    public AnalyticsEvents(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Plain accessor with no lazy creation; it returns null until Companion.getInstance or
     * setInstance has run.
     */
    public static final AnalyticsEvents getInstance() {
        return instance;
    }

    public static final void setInstance(AnalyticsEvents analyticsEvents) {
        instance = analyticsEvents;
    }

    static {
        String simpleName = AnalyticsEvents.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "AnalyticsEvents::class.java.simpleName");
        TAG = simpleName;
    }
}
