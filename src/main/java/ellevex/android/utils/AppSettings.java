/*
 * Keeps persisted settings in four SharedPreferences files: default preferences for login state
 * and language, firebase_preferences for counters and remote-driven flags, quick_login_preferences
 * for stored credentials, and key_rate_dialog for rating state. One instance is shared through a
 * static field, created by SettingsCompanion.getInstance on first use and cleared by tests through
 * setInstance. Writes use apply, so they take effect in memory at once and reach disk later. Only
 * the logged-in flag is also cached in a field, and it is re-read from disk only while that cache
 * is null.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import java.util.Locale;
import ellevex.android.app.AbstractApplication;

/**
 * Manages retrieval of some basic persisted app preferences
 */
public final class AppSettings {

    /**
     * Callers such as MainActivity reach the shared instance through this object.
     */
    public static final SettingsCompanion Companion = new SettingsCompanion();

    private final SharedPreferences defaultPrefs;
    private final SharedPreferences firebasePrefs;
    private final SharedPreferences quickLoginPrefs;
    private final SharedPreferences ratingPrefs;
    /**
     * Boxed so that null can mean not read yet; getLoggedIn fills it from disk on first use.
     */
    private Boolean loggedIn;

    private AppSettings(Context ctx) {
        // Only the default preferences are opened through the application context; the other files
        // come from the given context.
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        this.firebasePrefs = ctx.getSharedPreferences("firebase_preferences", Context.MODE_PRIVATE);
        // Fingerprint preferences are opened but not kept
        ctx.getSharedPreferences("fingerprint_preferences", Context.MODE_PRIVATE);
        this.quickLoginPrefs = ctx.getSharedPreferences("quick_login_preferences", Context.MODE_PRIVATE);
        this.ratingPrefs = ctx.getSharedPreferences("key_rate_dialog", Context.MODE_PRIVATE);
    }

    /**
     * Passing null makes the next Companion.getInstance call build a fresh instance, which the
     * tests rely on.
     */
    public static void setInstance(AppSettings appSettings) {
        instance = appSettings;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    private String getIpRedirectCountryCodes() {
        // Falls back to the bundled remote-config default until setIpRedirectCsv has stored a
        // value.
        String ip = this.firebasePrefs.getString("ip_redirect_country_codes", FirebaseRemoteConfigDefaults.RemoteConfigValues.ipRedirectCountryCodes);
        DeviceUtils.ignoreMessage("Get IP CSV:" + ip);
        return ip;
    }

    public final void clearPassword() {
        this.quickLoginPrefs.edit().remove("PASSWORD").apply();
    }

    public final void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Null only drops the cached value and leaves the stored flag, so the next getLoggedIn
        // reads it back from disk.
        if (loggedIn != null) {
            this.defaultPrefs.edit().putBoolean("user_logged_in", loggedIn.booleanValue()).apply();
        }
    }

    public final void setPushNotificationsEnabled(boolean value) {
        AppLog.logDebug(TAG, "Set value for push_notifications_enabled: " + value);
        this.firebasePrefs.edit().putBoolean("push_notifications_enabled", value).apply();
    }

    public final boolean isCountryRedirected(String countryCode) {
        String redirectCsv = getIpRedirectCountryCodes();
        boolean isInRedirect = false;
        // A null or empty CSV returns false without searching. Otherwise the code is matched at
        // every position, so with CSV "de,AT" the code "at" matches at index 3.
        if (redirectCsv != null && redirectCsv.length() != 0) {
            // Case-insensitive search for the country code in the CSV
            for (int i = 0; i + countryCode.length() <= redirectCsv.length(); i++) {
                if (redirectCsv.regionMatches(true, i, countryCode, 0, countryCode.length())) {
                    isInRedirect = true;
                    break;
                }
            }
            DeviceUtils.ignoreMessage("Country code '" + countryCode + "' is " + (isInRedirect ? "" : "NOT ") + "in redirect CSV " + redirectCsv);
        }
        return isInRedirect;
    }

    public final void clearUsername() {
        this.quickLoginPrefs.edit().remove("USERNAME").apply();
    }

    public final void setFrontEndLanguage(String value) {
        AppLog.logDebug(TAG, "Set value for front_end_language: " + value);
        // Stored first, then applied to the running application, so a restart reads back the same
        // language.
        this.defaultPrefs.edit().putString("front_end_language", value).apply();
        AbstractApplication.Companion.getInstance().setLanguage(value);

    }

    public final void setAppRated(boolean value) {
        AppLog.logDebug(TAG, "Set value for key_app_rated: " + value);
        this.ratingPrefs.edit().putBoolean("key_app_rated", value).apply();
    }

    public final int getAppLaunchCount() {
        return this.firebasePrefs.getInt("count_b6_app_launch", 0);
    }

    public final void setIpRedirectCsv(String ipRedirectCsv) {
        DeviceUtils.ignoreMessage("Set IP CSV:" + ipRedirectCsv);
        this.firebasePrefs.edit().putString("ip_redirect_country_codes", ipRedirectCsv).apply();
    }

    public final void setFingerprintEnabled(boolean value) {
        AppLog.logDebug(TAG, "Set value for fingerprint_enabled: " + value);
        this.firebasePrefs.edit().putBoolean("fingerprint_enabled", value).apply();
    }

    public final String getFrontEndLanguage() {
        SharedPreferences sharedPreferences = this.defaultPrefs;
        Locale locale = Locale.getDefault();
        // Falls back to the device locale's language, such as "en", while nothing is stored.
        String language = sharedPreferences.getString("front_end_language", locale.getLanguage());
        AppLog.logDebug(TAG, "get value for front_end_language: " + language);
        return language;
    }

    public final void setPassword(String password) {
        this.quickLoginPrefs.edit().putString("PASSWORD", password).apply();
    }

    public final Boolean getLoggedIn() {
        if (this.loggedIn == null) {
            this.loggedIn = this.defaultPrefs.getBoolean("user_logged_in", false);
        }
        return this.loggedIn;
    }

    public final void setQuickLogin(String quickLogin) {
        this.quickLoginPrefs.edit().putString("QUICK_LOGIN", quickLogin).apply();
    }

    public final String getPassword() {
        // Missing credentials read as empty strings.
        return this.quickLoginPrefs.getString("PASSWORD","");
    }

    public final void setUsername(String username) {
        this.quickLoginPrefs.edit().putString("USERNAME", username).apply();
    }

    public final int getPlacedBetsCount() {
        return this.firebasePrefs.getInt("count_placed_bets", 0);
    }

    public final String getQuickLogin() {
        // Reads "none" while no mode is stored.
        return this.quickLoginPrefs.getString("QUICK_LOGIN", "none");
    }

    public final int getDislikeCount() {
        return this.ratingPrefs.getInt("key_dislike_count", 0);
    }

    public final String getUsername() {
        return this.quickLoginPrefs.getString("USERNAME","");
    }

    public final void incrementDislikeCount() {
        int currentCount = getDislikeCount();
        // Read then write: a stored count of 2 becomes 3. Because apply updates the in-memory
        // value at once, back-to-back calls on one thread each see the previous increment.
        this.ratingPrefs.edit().putInt("key_dislike_count", ++currentCount).apply();
    }

    public final void incrementAppLaunchCount() {
        AppLog.logDebug(TAG, "Incrementing value for: count_b6_app_launch");
        // Called on every MainActivity.onCreate; a missing value counts as 0, so the first launch
        // stores 1.
        this.firebasePrefs.edit().putInt("count_b6_app_launch", getAppLaunchCount() + 1).apply();
    }

    public final void incrementPlacedBetsCount() {
        AppLog.logDebug(TAG, "Incrementing value for: count_placed_bets");
        this.firebasePrefs.edit().putInt("count_placed_bets", getPlacedBetsCount() + 1).apply();
    }

    public final boolean isAppRated() {
        return this.ratingPrefs.getBoolean("key_app_rated", false);
    }

    public final boolean isPushNotificationsEnabled() {
        // Reads false until remote config stores a value through setPushNotificationsEnabled.
        boolean enabled = this.firebasePrefs.getBoolean("push_notifications_enabled", false);
        AppLog.logDebug(TAG, "Get value for push_notifications_enabled: " + enabled);
        return enabled;
    }

    public static final class SettingsCompanion {

        private SettingsCompanion() {
        }

        /**
         * The first caller's context builds the instance; later calls return it and ignore their
         * context.
         */
        public final AppSettings getInstance(Context ctx) {

            AppSettings instance = AppSettings.getInstance();
            if (instance == null) {
                instance = new AppSettings(ctx);
                AppSettings.setInstance(instance);
            }

            return instance;
        }

        public final boolean isFingerprintAvailable(Context context) {
            return false;
        }

        public final boolean isQuickLoginAvailable(Context context) {
            return false;
        }

        public final boolean shouldShowRatingPrompt(Context context) {
            boolean isShowRating = false;
            // Only an exact match counts: if the CSV parses to 5, 20 and 50, a count of 20 returns
            // true and 21 returns false.
            int placedBetsCount = getInstance(context).getPlacedBetsCount();
            String amounts = AppConfig.Companion.getInstance().getAppReviewCsv();

            for (Number number : DeviceUtils.INSTANCE.parseIntList(amounts)) {
                if (placedBetsCount == number.intValue()) {
                    isShowRating = true;
                    break;
                }
            }

            return isShowRating;
        }
    }

    private static final String TAG = AppSettings.class.getSimpleName();

    /**
     * Held statically for the life of the process; see setInstance.
     */
    private static AppSettings instance;
}
