/*
 * Keeps named timers for analytics: startTimer records a start time, markFinished records the end
 * time, and stopTimer returns the difference and discards the entry. Calls are expected in that
 * order. Entries live in a ConcurrentHashMap keyed by event name, and one shared instance comes
 * from Companion.getInstance, so two callers using the same name share one timer.
 */
package app.analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ellevex.android.utils.AppLog;

/**
 * Measures execution time for particular events and logs the values.
 */
public final class TimeLogger {

    private static final String TAG;

    /**
     * Maps each event name to its timer; an entry exists from startTimer until stopTimer removes
     * it.
     */
    private final Map<String, TimerEntry> loggers;

    public static final Companion Companion = new Companion(null);

    private static TimeLogger instance;

    private TimeLogger() {
        this.loggers = new ConcurrentHashMap<>();
    }

    public TimeLogger(DefaultConstructorMarker marker) {
        this();
    }

    public static final TimeLogger getInstance() {
        return instance;
    }

    public static final void setInstance(TimeLogger timeLogger) {
        instance = timeLogger;
    }

    /**
     * While an entry for the name exists, a second start only logs a warning and keeps the
     * original start time, so a restart needs stopTimer first.
     */
    public final void startTimer(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        if(this.loggers.get(eventName) == null) {
            TimeLogger.TimerEntry entry = new TimeLogger.TimerEntry();
            entry.setStartTime(System.currentTimeMillis());
            // -1 marks the timer as not yet finished, and markFinished checks for it.
            entry.setEndTime(-1L);
            this.loggers.put(eventName, entry);
            AppLog.logTrace(TAG, "Started: " + eventName + ", timestamp: " + entry.getStartTime());
        } else {
            AppLog.logWarning(TAG, "Start event with the name: " + eventName + " was already registered.");
        }

    }

    /**
     * Only the first call after startTimer sets the end time; later calls keep it and only log. A
     * name with no entry is reported as a warning.
     */
    public final void markFinished(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        TimeLogger.TimerEntry entry = this.loggers.get(eventName);
        if(entry != null) {
            if(entry.getEndTime() != -1L) {
                AppLog.logTrace(TAG, "Event already end: " + eventName);
            } else {
                entry.setEndTime(System.currentTimeMillis());
                AppLog.logTrace(TAG, "Finished: " + eventName + ", timestamp: " + entry.getEndTime());
            }
        } else {
            AppLog.logWarning(TAG, "Missing start time for loggerEvent: " + eventName);
        }

    }

    /**
     * Returns end minus start in milliseconds and removes the entry so the name can be started
     * again; start 1000 and end 1250 give 250. When no entry exists the result is -1, which
     * AnalyticsEvents treats as "send nothing".
     */
    public final long stopTimer(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        long timeDiff = -1L;
        if(this.loggers.containsKey(eventName)) {
            TimeLogger.TimerEntry entry = this.loggers.get(eventName);
            if(entry != null) {
                timeDiff = entry.getEndTime() - entry.getStartTime();
                AppLog.logTrace(TAG, "Logger: " + eventName + ", execution time: " + timeDiff + "[ms]");
            }

            this.loggers.remove(eventName);
        }

        return timeDiff;
    }

    static {
        String simpleName = TimeLogger.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "TimeLogger::class.java.simpleName");
        TAG = simpleName;
    }

    /**
     * Mutable holder for one timer's start and end times, in milliseconds from
     * System.currentTimeMillis.
     */
    private static final class TimerEntry {

        private long startTime;

        private long endTime;

        public final long getEndTime() {
            return this.endTime;
        }

        public final void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public final long getStartTime() {
            return this.startTime;
        }

        public final void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the stored instance, creating and storing one on first use.
         */
        public final TimeLogger getInstance() {
            TimeLogger timeLogger = TimeLogger.getInstance();
            if(timeLogger == null) {
                synchronized(TimeLogger.class) {
                    timeLogger = new TimeLogger(null);
                    TimeLogger.setInstance(timeLogger);
                }
            }

            return timeLogger;
        }
    }
}
