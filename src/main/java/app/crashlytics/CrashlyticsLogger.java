/*
 * Forwards exceptions and log messages to the FirebaseCrashlytics instance captured when the
 * singleton is built. Callers obtain that singleton through LoggerCompanion.getInstance, which
 * creates it on first use with double-checked locking over a volatile field.
 */
package app.crashlytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 *  A wrapper for {@link com.google.firebase.crashlytics.FirebaseCrashlytics}.
 */
public final class CrashlyticsLogger {

    /**
     * Volatile, so a thread that reads a non-null value also sees the fully constructed logger and
     * its crashlytics field.
     */
    private static volatile CrashlyticsLogger instance;

    public static final LoggerCompanion Companion = new LoggerCompanion(null);

    private final FirebaseCrashlytics crashlytics;

    private CrashlyticsLogger() {
        FirebaseCrashlytics crashlyticsInstance = FirebaseCrashlytics.getInstance();
        Intrinsics.checkNotNullExpressionValue(crashlyticsInstance, "FirebaseCrashlytics.getInstance()");
        this.crashlytics = crashlyticsInstance;
    }

    public CrashlyticsLogger(DefaultConstructorMarker marker) {
        this();
    }

    public final void logException(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        crashlytics.recordException(throwable);
    }

    /**
     * Wraps the text in a new Exception, so the recorded stack trace points at this method and its
     * caller rather than at where the problem arose.
     */
    public final void recordException(String exceptionString) {
        Intrinsics.checkNotNullParameter(exceptionString, "exceptionString");
        crashlytics.recordException(new Exception(exceptionString));
    }

    public final void log(String logMessage) {
        Intrinsics.checkNotNullParameter(logMessage, "logMessage");
        crashlytics.log(logMessage);
    }

    /**
     * Prefixes the message's string form with "Test " before logging; for the Integer 3 the log
     * line is "Test 3".
     */
    public final void logTest(Object testMessage) {
        Intrinsics.checkNotNullParameter(testMessage, "testMessage");
        crashlytics.log("Test " + testMessage);
    }

    public static final CrashlyticsLogger getInstance() {
        return instance;
    }

    public static final void setInstance(CrashlyticsLogger logger) {
        instance = logger;
    }

    public static final class LoggerCompanion {

        private LoggerCompanion() {
        }

        public LoggerCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The null check is repeated inside the lock, so two threads racing past the first check
         * still create only one logger; the second thread finds the instance stored by the first.
         */
        public final CrashlyticsLogger getInstance() {
            CrashlyticsLogger logger = CrashlyticsLogger.getInstance();
            if (logger == null) {
                synchronized (CrashlyticsLogger.class) {
                    logger = CrashlyticsLogger.getInstance();
                    if (logger == null) {
                        logger = new CrashlyticsLogger(null);
                        CrashlyticsLogger.setInstance(logger);
                    }
                }
            }

            return logger;
        }
    }
}
