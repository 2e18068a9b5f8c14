/*
 * Static logging facade. Info, error, exception and warning calls go to k.logging.Logger, while
 * the debug and trace methods have empty bodies and drop their arguments.
 */
package ellevex.android.utils;

import k.logging.Logger;

public final class AppLog {
    static {
        new AppLog();
    }

    private AppLog() {
    }

    public static final void logDebug(String tag, String message) {
    }

    public static final void logDebug(String tag) {
    }

    public static final void logError(String log, String message, Throwable tex) {
        Logger.log(log, message, tex);
    }

    public static final void logException(Throwable th) {
        Logger.logThrowable(th);
    }

    public static final void logInfo(String tag, String message) {
        Logger.log(tag, message);
    }

    public static final void logInfo(String tag) {
        Logger.log(tag);
    }

    public static final void logTrace(String tag, String message) {
    }

    /**
     * Warnings are passed to Logger.logDebug, not to a warning-level call.
     */
    public static final void logWarning(String tag, String message) {
        Logger.logDebug(tag, message);
    }
}
