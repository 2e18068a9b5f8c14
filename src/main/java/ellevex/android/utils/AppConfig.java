/*
 * Holds app-wide settings in one shared, mutable object that callers reach through
 * Companion.getInstance(), which creates it on first use. Several flags start from the remote
 * config defaults holder when the object is built. Callers then overwrite any field through the
 * setters. The other fields start as null, false, zero or the literal shown. No setter checks its
 * input or takes a lock, so a reader sees whatever was written last.
 */
package ellevex.android.utils;

public final class AppConfig {
    private String jSessionId;
    /**
     * These initializers run once, when the shared instance is built. Later changes to the
     * defaults holder do not reach an instance that already exists.
     */
    private boolean showApplicationReviewDialog = FirebaseRemoteConfigDefaults.RemoteConfigValues.showApplicationReviewDialog;

    private boolean showNotificationsTutorial = FirebaseRemoteConfigDefaults.RemoteConfigValues.showNotificationsTutorial;

    private boolean pushFeatureEnabled = FirebaseRemoteConfigDefaults.RemoteConfigValues.enablePushNotifications;
    private boolean fingerprintEnabled = FirebaseRemoteConfigDefaults.RemoteConfigValues.instance.isFingerPrintEnabled();
    private boolean touchIdEnablePromptRequested;
    private boolean flagL;
    private boolean forceUpgrade;
    private boolean flagK;
    private boolean casinoNativeAppCheck;
    /**
     * WhiteListUrl reads this as a pattern that must match a whole URL, so an invalid pattern set
     * here makes String.matches throw there.
     */
    private String browserUrlRegex = "";
    /**
     * WhiteListUrl allows any URL exactly equal to this value.
     */
    private String externalUrl;
    /**
     * Kept as raw comma-separated text; nothing here splits or checks it.
     */
    private String appReviewCsv = "5,10,20";
    private String urlM;
    private String slaveId;
    private String pkpassUrl;
    private int playServicesVersion;

    public static final ConfigCompanion Companion = new ConfigCompanion();
    /**
     * volatile, so threads that read without the lock see the object published inside
     * ConfigCompanion's synchronized block fully built.
     */
    private static volatile AppConfig instance;

    /**
     * Private, so only code inside this class, in practice ConfigCompanion, can build an
     * AppConfig.
     */
    private AppConfig() {

    }

    /**
     * Replaces the shared object without locking. Passing null makes the next
     * Companion.getInstance() build a fresh one with default values.
     */
    public static void setInstance(AppConfig instance) {
        AppConfig.instance = instance;
    }

    /**
     * Unlike Companion.getInstance(), this returns null until an instance has been created or set.
     */
    public static AppConfig getInstance() {
        return instance;
    }

    public final String getBrowserUrlRegex() {
        return browserUrlRegex;
    }

    public final void setPlayServicesVersion(int value) {
        this.playServicesVersion = value;
    }

    public final void setBrowserUrlRegex(String regex) {
        browserUrlRegex = regex;
    }

    public final void setCasinoNativeAppCheck(boolean input) {
        this.casinoNativeAppCheck = input;
    }

    public final String getAppReviewCsv() {
        return appReviewCsv;
    }

    public final void setAppReviewCsv(String str) {
        this.appReviewCsv = str;
    }

    public final void setFlagK(boolean flagK) {
        this.flagK = flagK;
    }

    public final String getUrlM() {
        return this.urlM;
    }

    public final void setUrlM(String urlM) {
        this.urlM = urlM;
    }

    public final void setPushFeatureEnabled(boolean flag) {
        this.pushFeatureEnabled = flag;
    }

    public final String getExternalUrl() {
        return this.externalUrl;
    }

    public final void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public final void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public final String getJSessionId() {
        return this.jSessionId;
    }

    public final void setJSessionId(String value) {
        this.jSessionId = value;
    }

    public final void setShowNotificationsTutorial(boolean newState) {
        this.showNotificationsTutorial = newState;
    }

    public final String getPkpassUrl() {
        return this.pkpassUrl;
    }

    public final void setPkpassUrl(String pkpassUrl) {
        this.pkpassUrl = pkpassUrl;
    }

    public final void setShowApplicationReviewDialog(boolean state) {
        this.showApplicationReviewDialog = state;
    }

    public final int getPlayServicesVersion() {
        return this.playServicesVersion;
    }

    public final void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public final void setFlagL(boolean flagL) {
        this.flagL = flagL;
    }

    public final String getSlaveId() {
        return this.slaveId;
    }

    public final boolean getCasinoNativeAppCheck() {
        return this.casinoNativeAppCheck;
    }

    public final boolean getFlagK() {
        return this.flagK;
    }

    public final boolean getForceUpgrade() {
        return this.forceUpgrade;
    }

    public final boolean getFlagL() {
        return this.flagL;
    }

    public final boolean getShowNotificationsTutorial() {
        return this.showNotificationsTutorial;
    }

    public final boolean getShowApplicationReviewDialog() {
        return this.showApplicationReviewDialog;
    }

    public final boolean isFingerprintEnabled() {
        return this.fingerprintEnabled;
    }

    public final void setFingerprintEnabled(boolean enabled) {
        this.fingerprintEnabled = enabled;
    }

    public final boolean getPushFeatureEnabled() {
        return this.pushFeatureEnabled;
    }

    public final boolean getTouchIdEnablePromptRequested() {
        return this.touchIdEnablePromptRequested;
    }

    public final void setTouchIdEnablePromptRequested(boolean requested) {
        this.touchIdEnablePromptRequested = requested;
    }

    public static final class ConfigCompanion {

        private ConfigCompanion() {
        }

        /**
         * Double-checked locking. The first read without the lock keeps the common path cheap. The
         * second read under the class lock stops two threads that both saw null from each creating
         * an object, so every caller gets the same instance.
         */
        public final AppConfig getInstance() {
            AppConfig instance = AppConfig.getInstance();
            if (instance == null) {
                synchronized(AppConfig.class) {
                    instance = AppConfig.getInstance();
                    if (instance == null) {
                        instance = new AppConfig();
                        AppConfig.setInstance(instance);
                    }
                }
            }
            return instance;
        }

    }
}
