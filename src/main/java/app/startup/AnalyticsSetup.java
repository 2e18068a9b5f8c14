/*
 * Starts App Center with Analytics and Crashes for the activity's application. It then attaches
 * the App Center tracker to the shared AnalyticsEvents instance, so later trackEvent calls reach
 * it.
 */
package app.startup;

import android.app.Activity;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.analytics.AnalyticsEvents;
import app.analytics.AppCenterTracker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Encapsulates App Center analytics initialization and default tracker attachment.
 */
public final class AnalyticsSetup {

    private final Activity activity;

    public AnalyticsSetup(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final void initialize() {
        AppCenter.start(
                activity.getApplication(),
                "YOUR_APP_CENTER_APP_SECRET",
                Analytics.class,
                Crashes.class
        );

        // Runs only after AppCenter.start has returned, so the tracker joins AnalyticsEvents once
        // App Center's services are started.
        AnalyticsEvents.Companion.getInstance()
                .attachTracker(AppCenterTracker.Companion.getInstance());
    }
}
