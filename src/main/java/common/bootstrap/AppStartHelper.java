/*
 * Static entry point with a private constructor, so it is never instantiated; a repeated call
 * keeps the first start time, as the analytics test shows.
 */
package common.bootstrap;

import android.app.Activity;

import app.analytics.AnalyticsEvents;

/**
 * First step of the app's start: starts the timed "app_load" event, which the WebView client
 * finishes when the page has loaded or failed.
 */
public final class AppStartHelper {

    private AppStartHelper() {
    }

    public static void initialize(Activity activity) {
        AnalyticsEvents.Companion.getInstance().startTimer("app_load");
    }
}
