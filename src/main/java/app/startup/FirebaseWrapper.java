/*
 * Runs Firebase startup for an activity. start() initializes the app-start helper, fetches Remote
 * Config, subscribes to the "all" messaging topic and attaches a Firebase Analytics tracker.
 * fetchRemoteConfig stores the FirebaseRemoteConfig instance in the remoteConfig field, and the
 * other config helpers read that field, so they can run only after it is set. When the fetch
 * succeeds, the fetched values are activated; on success or failure the listener then gets the map
 * built by buildConfigMap. The companion checks Google Play Services and, for a resolvable
 * problem, shows a dialog that finishes the activity when it closes.
 */
package app.startup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.analytics.AnalyticsEvents;
import app.analytics.FirebaseTracker;
import common.bootstrap.AppStartHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.FirebaseRemoteConfigDefaults;

/**
 * Holds one activity and one listener; start() can replace the listener, and each fetch reassigns
 * the Remote Config instance.
 */
public final class FirebaseWrapper {

    /**
     * Lets callers use checkPlayServices without a FirebaseWrapper instance.
     */
    public static final WrapperCompanion Companion = new WrapperCompanion(null);

    private static final String TAG = FirebaseWrapper.class.getSimpleName();

    /**
     * Null until fetchRemoteConfig assigns FirebaseRemoteConfig.getInstance(); each reader throws
     * UninitializedPropertyAccessException, naming mFirebaseRemoteConfig, if it is still null.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set by the constructor; only a non-null argument to start() replaces it.
     */
    private RemoteConfigListener remoteConfigListener;
    private final Activity activity;

    public FirebaseWrapper(Activity activity,
                           RemoteConfigListener remoteConfigListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(remoteConfigListener, "remoteConfigListener");
        this.activity = activity;
        this.remoteConfigListener = remoteConfigListener;
    }

    /**
     * First replaces the config settings with developer mode turned off, then reads the mode back
     * through getInfo() to choose the cache lifetime in seconds that fetch() receives.
     */
    private final long getCacheExpiration() {
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings settings = builder.build();
        Intrinsics.checkNotNullExpressionValue(settings, "FirebaseRemoteConfigSett\u2026\n                .build()");
        FirebaseRemoteConfig config = this.remoteConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        config.setConfigSettings(settings);
        FirebaseRemoteConfig currentConfig = this.remoteConfig;
        if (currentConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        FirebaseRemoteConfigInfo info = currentConfig.getInfo();
        Intrinsics.checkNotNullExpressionValue(info, "mFirebaseRemoteConfig.info");
        FirebaseRemoteConfigSettings infoSettings = info.getConfigSettings();
        Intrinsics.checkNotNullExpressionValue(infoSettings, "mFirebaseRemoteConfig.info.configSettings");
        // 45 when developer mode is on, otherwise 90 * 60 = 5400.
        return infoSettings.isDeveloperModeEnabled() ? 45 : 90 * 60;
    }

    /**
     * Wraps the given FirebaseAnalytics in the FirebaseTracker from getInstance and attaches it to
     * the shared AnalyticsEvents, so tracked events also reach Firebase.
     */
    private final void setAnalyticsUser(FirebaseAnalytics analytics) {
        FirebaseTracker tracker = FirebaseTracker.Companion.getInstance(analytics);
        AnalyticsEvents.Companion.getInstance().attachTracker(tracker);
    }

    private final void setInstaller(FirebaseAnalytics analytics) {
        if (!("".length() == 0)) {
            analytics.setUserProperty("Installer", "");
        }
    }

    /**
     * Uses the activity as the context for FirebaseAnalytics and attaches the tracker before any
     * user property is set.
     */
    private final void initAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "FirebaseAnalytics.getInstance(activity)");
        setAnalyticsUser(firebaseAnalytics);
        setInstaller(firebaseAnalytics);
    }

    /**
     * The returned Task is not kept, so nothing waits on the subscription.
     */
    private final void subscribeToTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }

    /**
     * Calls start with the listener marked as omitted by bit 1 of mask. For example, mask 1 passes
     * null, so start keeps the constructor's listener, while mask 0 passes the given listener
     * through.
     */
    public static /* synthetic */ void start$default(FirebaseWrapper firebaseWrapper,
                                                   RemoteConfigListener remoteConfigListener,
                                                   int mask,
                                                   Object marker) {
        if ((mask & 1) != 0) {
            remoteConfigListener = null;
        }
        firebaseWrapper.start(remoteConfigListener);
    }

    /**
     * New defaults are applied only when the last fetch status is 0 (no fetch yet); any other value
     * leaves the current defaults in place.
     */
    private final void setRemoteConfigDefaults() {
        FirebaseRemoteConfig config = this.remoteConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        FirebaseRemoteConfigInfo info = config.getInfo();
        Integer fetchStatus = info != null ? Integer.valueOf(info.getLastFetchStatus()) : null;
        boolean needsDefaults = fetchStatus.intValue() == 0;
        if (needsDefaults) {
            DeviceUtils.ignoreMessage("Setting new remote config defaults");
            FirebaseRemoteConfig currentConfig = this.remoteConfig;
            if (currentConfig != null) {
                // Installs FirebaseRemoteConfigDefaults as the fallback values that the getters
                // return for keys with no activated fetched value.
                currentConfig.setDefaults(new FirebaseRemoteConfigDefaults());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
                throw null;
            }
        }
    }

    /**
     * remoteConfig is assigned first because setRemoteConfigDefaults and getCacheExpiration both
     * read it. Defaults and settings are therefore in place before fetch() starts.
     */
    private final void fetchRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkNotNullExpressionValue(firebaseRemoteConfig, "FirebaseRemoteConfig.getInstance()");
        this.remoteConfig = firebaseRemoteConfig;
        setRemoteConfigDefaults();

        long cacheExpiration = getCacheExpiration();
        FirebaseRemoteConfig config = this.remoteConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        // fetch() returns a Task without waiting for the network; the listeners added below run
        // when that Task completes.
        Task<Void> task = config.fetch(cacheExpiration);
        Intrinsics.checkNotNullExpressionValue(task, "mFirebaseRemoteConfig.fetch(cacheExpiration)");
        if (task != null) {
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public final void onSuccess(Void it) {
                    FirebaseWrapper firebaseWrapper = FirebaseWrapper.this;
                    FirebaseRemoteConfig fetchedConfig = firebaseWrapper.remoteConfig;
                    if (fetchedConfig == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
                        throw null;
                    }
                    // activateFetched() runs first, so buildConfigMap reads the state left by
                    // this call; moving it after changes the delivered values.
                    fetchedConfig.activateFetched();
                    // The listener field is read when the fetch completes, so a listener set by a
                    // later start() call is the one notified.
                    firebaseWrapper.remoteConfigListener.onConfigReady(firebaseWrapper.buildConfigMap());
                }
            });
        }
        if (task != null) {
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception it) {
                    // Nothing is activated on failure, so buildConfigMap reports the values
                    // already active or else the defaults. Either path calls onConfigReady, so
                    // every completed fetch yields one map.
                    Intrinsics.checkNotNullParameter(it, "it");
                    RemoteConfigListener remoteConfigListener = FirebaseWrapper.this.remoteConfigListener;
                    remoteConfigListener.onConfigReady(FirebaseWrapper.this.buildConfigMap());
                }
            });
        }
    }

    /**
     * Reads a fixed key set into a new map each call, logs it along with every key from
     * getKeysByPrefix(""), and records two analytics events. Version and min SDK are read
     * up front for those event names;
     * e.g. version 12 and min SDK 21 give "received_remote_config_version_12" and
     * "received_remote_config_min_sdk_21".
     */
    private final Map<String, Object> buildConfigMap() {
        Map<String, Object> configMap = new HashMap<>();
        FirebaseRemoteConfig versionConfig = this.remoteConfig;
        if (versionConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        // These two values feed only the event names at the end; the map below reads the same keys
        // again on its own.
        long version = versionConfig.getLong("version_number");
        FirebaseRemoteConfig minSdkConfig = this.remoteConfig;
        if (minSdkConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        long minSdk = minSdkConfig.getLong("min_sdk_version");
        FirebaseRemoteConfig config = this.remoteConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        configMap.put("version_number", config.getLong("version_number"));
        configMap.put("min_sdk_version", config.getLong("min_sdk_version"));
        configMap.put("show_application_review_dialog", Boolean.valueOf(config.getBoolean("show_application_review_dialog")));
        configMap.put("enable_push_notifications", Boolean.valueOf(config.getBoolean("enable_push_notifications")));
        configMap.put("force_upgrade", Boolean.valueOf(config.getBoolean("force_upgrade")));
        configMap.put("show_notifications_tutorial", Boolean.valueOf(config.getBoolean("show_notifications_tutorial")));
        configMap.put("enable_finger_print", Boolean.valueOf(config.getBoolean("enable_finger_print")));
        // Each string read here throws if getString returns null, so these keys never store a
        // null.
        String pkPassUrl = config.getString("url_pk_pass_generation");
        Intrinsics.checkNotNullExpressionValue(pkPassUrl, "getString(PKPASS_URL)");
        configMap.put("url_pk_pass_generation", pkPassUrl);
        configMap.put("casino_native_app_check", Boolean.valueOf(config.getBoolean("casino_native_app_check")));
        String browserUrlRegex = config.getString("browser_url_regex");
        Intrinsics.checkNotNullExpressionValue(browserUrlRegex, "getString(BROWSER_URL_REGEX)");
        configMap.put("browser_url_regex", browserUrlRegex);
        String appReviewCsv = config.getString("app_review_csv");
        Intrinsics.checkNotNullExpressionValue(appReviewCsv, "getString(CLASSIC_APP_REVIEW_CSV)");
        configMap.put("app_review_csv", appReviewCsv);
        String casinoAppReviewCsv = config.getString("casino_app_review_csv");
        Intrinsics.checkNotNullExpressionValue(casinoAppReviewCsv, "getString(CASINO_APP_REVIEW_CSV)");
        configMap.put("casino_app_review_csv", casinoAppReviewCsv);
        String ipRedirectCountryCodes = config.getString("ip_redirect_country_codes");
        Intrinsics.checkNotNullExpressionValue(ipRedirectCountryCodes, "getString(IP_REDIRECT_COUNTRY_CODES)");
        configMap.put("ip_redirect_country_codes", ipRedirectCountryCodes);

        String rawUpgradeMessage = config.getString("msg_upgrade_dialog");
        Intrinsics.checkNotNullExpressionValue(rawUpgradeMessage, "getString(MSG_UPGRADE_DIALOG)");
        // The raw text goes through DeviceUtils.getLocalizedMessage. If that returns null or "",
        // the map gets RemoteConfigValues.updateMessage; only a non-empty result is logged and
        // stored as is.
        String message = DeviceUtils.getLocalizedMessage(rawUpgradeMessage);
        boolean isMessageEmpty = message == null || message.length() == 0;
        if (!isMessageEmpty) {
            AppLog.logDebug(TAG, "Updating firebase remote config -> apk upgrade msg -> " + message);
        } else {
            message = FirebaseRemoteConfigDefaults.RemoteConfigValues.updateMessage;
        }
        configMap.put("msg_upgrade_dialog", message);

        String rawSuccessMessage = config.getString("msg_apk_download_success");
        Intrinsics.checkNotNullExpressionValue(rawSuccessMessage, "getString(MSG_APK_DOWNLOAD_SUCCESS)");
        // Same fallback as the upgrade message, using RemoteConfigValues.downloadSuccessMessage
        // when the localized text is null or empty.
        String successMessage = DeviceUtils.getLocalizedMessage(rawSuccessMessage);
        boolean isSuccessMessageEmpty = successMessage == null || successMessage.length() == 0;
        if (!isSuccessMessageEmpty) {
            AppLog.logDebug(TAG, "Updating firebase remote config -> apk download success msg -> " + successMessage);
        } else {
            successMessage = FirebaseRemoteConfigDefaults.RemoteConfigValues.downloadSuccessMessage;
        }
        configMap.put("msg_apk_download_success", successMessage);

        // Logs only the map's entries, under the LocalConfig tag; HashMap iteration does not
        // follow insertion order.
        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
            AppLog.logDebug("LocalConfig", entry.getKey() + " : " + entry.getValue());
        }
        FirebaseRemoteConfig keysConfig = this.remoteConfig;
        if (keysConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
            throw null;
        }
        // An empty prefix matches every key Remote Config holds, so this logs all keys under the
        // RemoteConfig tag, including keys not copied into the map.
        Set<String> keys = keysConfig.getKeysByPrefix("");
        if (keys != null) {
            for (String key : keys) {
                StringBuilder sb = new StringBuilder();
                sb.append(key);
                sb.append(": ");
                FirebaseRemoteConfig valueConfig = this.remoteConfig;
                if (valueConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
                    throw null;
                }
                sb.append(valueConfig.getValue(key));
                AppLog.logDebug("RemoteConfig", sb.toString());
            }
        }
        // The longs are appended in decimal; for example, a key with no fetched value and no
        // default reads as 0 and gives "received_remote_config_version_0".
        AnalyticsEvents.Companion.getInstance().trackEvent("received_remote_config_version_" + version);
        AnalyticsEvents.Companion.getInstance().trackEvent("received_remote_config_min_sdk_" + minSdk);

        return configMap;
    }

    /**
     * Steps run in a fixed order: AppStartHelper.initialize, an optional listener swap, the fetch,
     * the topic subscription, then analytics setup. A null argument keeps the current listener;
     * for example, start(null) right after construction notifies the constructor's listener.
     */
    public final void start(RemoteConfigListener remoteConfigListener) {
        AppStartHelper.initialize(this.activity);
        if (remoteConfigListener != null) {
            this.remoteConfigListener = remoteConfigListener;
        }
        fetchRemoteConfig();
        subscribeToTopics();
        initAnalytics();
    }

    /**
     * Receives, once per completed fetch, Long, Boolean and String values keyed by their Remote
     * Config names.
     */
    public interface RemoteConfigListener {
        void onConfigReady(Map<String, ? extends Object> map);
    }

    public static final class WrapperCompanion {

        private WrapperCompanion() {
        }

        public /* synthetic */ WrapperCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns true only when Play Services reports SUCCESS. For any other result it returns
         * false right away: a user-resolvable code shows the error dialog, and any other code only
         * tracks play_services_unresolvable.
         */
        public final boolean checkPlayServices(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");

            GoogleApiAvailability google = GoogleApiAvailability.getInstance();
            Intrinsics.checkNotNullExpressionValue(google, "GoogleApiAvailability.getInstance()");
            int result = google.isGooglePlayServicesAvailable(activity);
            if (result != ConnectionResult.SUCCESS) {
                if (google.isUserResolvableError(result)) {
                    showErrorDialog(google, result, activity, MainActivity.PLAY_SERVICES_RESOLUTION_REQUEST);
                } else {
                    AnalyticsEvents.Companion.getInstance().trackEvent("play_services_unresolvable");
                }
                return false;
            }
            return true;
        }

        /**
         * The dialog uses MainActivity.PLAY_SERVICES_RESOLUTION_REQUEST as its request code; both
         * listeners are attached and the event is tracked before show().
         */
        private final void showErrorDialog(
                GoogleApiAvailability availability,
                int code,
                Activity activity,
                int requestCode) {
            Dialog dialog = availability.getErrorDialog(activity, code, requestCode);
            dialog.setOnDismissListener(new DismissListener(activity));
            dialog.setOnCancelListener(new CancelListener(activity));
            AnalyticsEvents.Companion.getInstance().trackEvent("play_services_show_dialog");
            dialog.show();
        }

        /**
         * Cancelling a Dialog also dismisses it, so a cancel fires both this listener and
         * CancelListener and tracks two events.
         */
        private static final class DismissListener implements DialogInterface.OnDismissListener {
            final Activity activity;

            DismissListener(Activity activity) {
                this.activity = activity;
            }

            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                AnalyticsEvents.Companion.getInstance().trackEvent("play_services_dismiss_dialog");
                this.activity.finish();
            }
        }

        /**
         * Runs only when the user cancels the dialog; it tracks play_services_cancel_dialog and
         * finishes the held activity.
         */
        private static final class CancelListener implements DialogInterface.OnCancelListener {
            final Activity activity;

            CancelListener(Activity activity) {
                this.activity = activity;
            }

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                AnalyticsEvents.Companion.getInstance().trackEvent("play_services_cancel_dialog");
                this.activity.finish();
            }
        }
    }
}
