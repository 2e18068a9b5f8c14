// Stand-in for Firebase Crashlytics (not available outside Android builds): a cloud service, so it
// writes what it is given to the log and keeps the exceptions for reading back.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> exceptions = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
        exceptions.add(throwable);
    }

    /** Adds a line to the crash log. */
    public void log(String message) {
        // Written to logcat at once; Crashlytics keeps such lines only for the next crash report.
        Log.i(TAG, message);
    }

    public List<Throwable> getRecordedExceptions() {
        return exceptions;
    }
}
