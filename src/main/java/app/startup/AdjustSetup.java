/*
 * Starts the Adjust SDK for the whole application and forwards activity resume and pause events to
 * it. initialize() builds an AdjustConfig with the app token, the production environment, an app
 * secret, debug logging and a listener that logs attribution changes. It then calls
 * Adjust.onCreate and registers lifecycle callbacks, so each later activity resume or pause
 * reaches Adjust.onResume or Adjust.onPause. Each call to initialize() registers one more callback
 * object.
 */
package app.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

import kotlin.jvm.internal.Intrinsics;
import ellevex.android.utils.AppLog;

/**
 * Initializes Adjust attribution SDK, including lifecycle hooks.
 */
public final class AdjustSetup {

    /**
     * Supplies the context for AdjustConfig and is where the lifecycle callbacks are registered.
     */
    private final Application application;

    public AdjustSetup(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
    }

    public final void initialize() {
        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        configureSecret(config);
        config.setLogLevel(LogLevel.DEBUG);
        config.setOnAttributionChangedListener(AttributionListener.INSTANCE);
        // Adjust.onCreate runs before the callbacks are registered, so the first forwarded resume
        // reaches an SDK that already holds this config.
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycle());
    }

    /**
     * Must run before Adjust.onCreate, because the secret is set on the config object that
     * onCreate reads.
     */
    private void configureSecret(AdjustConfig config) {
        // Build flavor check: the partner flavor uses its own app secret
        if (Intrinsics.areEqual("sport", "sportPartner")) {
            config.setAppSecret(1L, 930247204L, 1622613287L, 1520617008L, 60260979L);
        } else {
            config.setAppSecret(1L, 694453240L, 577086414L, 788280653L, 1177267363L);
        }
    }

    /**
     * Holds no state and only logs each attribution under the Adjust tag, so one shared INSTANCE
     * serves every config.
     */
    private static final class AttributionListener implements OnAttributionChangedListener {
        static final AttributionListener INSTANCE = new AttributionListener();

        private AttributionListener() {
        }

        @Override
        public final void onAttributionChanged(AdjustAttribution attribution) {
            AppLog.logDebug("Adjust", "Adjust attribution: " + attribution);
        }
    }

    /**
     * Only resume and pause do work here; the other callbacks just throw if their activity
     * argument is null.
     */
    private static final class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }
    }
}
