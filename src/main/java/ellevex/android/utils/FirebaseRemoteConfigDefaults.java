/*
 * A map of default values for Firebase Remote Config parameters, filled in the constructor and
 * then written to the debug log. The entries mix literals with constants from the nested
 * RemoteConfigValues. The static initializer of RemoteConfigValues reads two localized messages
 * through AbstractApplication.Companion.getInstance().
 */
package ellevex.android.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ellevex.android.R;
import ellevex.android.app.AbstractApplication;

public final class FirebaseRemoteConfigDefaults extends HashMap<String, Object> {
    private static final String TAG;

    public FirebaseRemoteConfigDefaults() {
        put("version_number", 1000);
        put("show_application_review_dialog", Boolean.valueOf(RemoteConfigValues.showApplicationReviewDialog));
        put("enable_push_notifications", Boolean.valueOf(RemoteConfigValues.enablePushNotifications));
        put("force_upgrade", false);
        put("show_notifications_tutorial", Boolean.valueOf(RemoteConfigValues.showNotificationsTutorial));
        put("enable_finger_print", Boolean.valueOf(RemoteConfigValues.instance.isFingerPrintEnabled()));
        put("browser_url_regex", "");
        // Both review lists default to the same comma-separated text "5,10,20"; the map holds that
        // raw string, not parsed numbers.
        put("app_review_csv", "5,10,20");
        put("casino_app_review_csv", "5,10,20");
        put("msg_upgrade_dialog", RemoteConfigValues.updateMessage);
        put("msg_apk_download_success", RemoteConfigValues.downloadSuccessMessage);
        put("ip_redirect_country_codes", RemoteConfigValues.ipRedirectCountryCodes);
        put("b6_de_sh_enabled", false);
        put("url_pk_pass_generation", "");
        put("casino_native_app_check", false);
        // Runs after all fifteen puts, so the dump covers every entry.
        logDefaults();
    }

    private final void logDefaults() {
        AppLog.logDebug(TAG, "\n----------- FIREBASE REMOTE CONFIG DEFAULTS -----------");
        // HashMap iteration order is unspecified, so entries are logged in no fixed order, not the
        // order of the puts.
        Iterator<Map.Entry<String, Object>> iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            AppLog.logDebug(TAG, key + " -> " + value);
        }
        AppLog.logDebug(TAG, "-------------------------------------------------------\n");
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Holds the defaults. The three booleans and fingerPrintEnabled are compile-time constants,
     * while the strings are set in the static block when the class is first used.
     */
    public static final class RemoteConfigValues {
        public static final String downloadSuccessMessage;
        public static final boolean enablePushNotifications = true;
        public static final RemoteConfigValues instance = new RemoteConfigValues();
        public static final String ipRedirectCountryCodes;
        public static final boolean showApplicationReviewDialog = true;
        public static final boolean showNotificationsTutorial = true;
        public static final String updateMessage;

        private RemoteConfigValues() {
        }

        public final boolean isFingerPrintEnabled() {
            return fingerPrintEnabled;
        }

        private static final boolean fingerPrintEnabled = true;

        static {
            // Both messages are resolved with the application's getString, so they follow the
            // locale in effect when this class loads.
            updateMessage = AbstractApplication.Companion.getInstance().getString(R.string.update_message);
            downloadSuccessMessage = AbstractApplication.Companion.getInstance().getString(R.string.download_success);
            ipRedirectCountryCodes = "AT";
        }
    }

    static {
        new Companion();
        TAG = FirebaseRemoteConfigDefaults.class.getSimpleName();
    }
}
