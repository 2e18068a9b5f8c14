package ellevex.android.utils;

public final class AppConfig {
    private String remoteConfigRegex;
    private boolean flagD = FirebaseRemoteConfigDefaults.RemoteConfigValues.showApplicationReviewDialog;

    private boolean flagF = FirebaseRemoteConfigDefaults.RemoteConfigValues.showNotificationsTutorial;

    private boolean flagG = FirebaseRemoteConfigDefaults.RemoteConfigValues.enablePushNotifications;
    private boolean fingerprintEnabled = FirebaseRemoteConfigDefaults.RemoteConfigValues.instance.isFingerPrintEnabled();
    private boolean touchIdEnablePromptRequested;
    private boolean flagL;
    private boolean flagE;
    private boolean flagK;
    private boolean flagO;
    private String lastCode = "";
    private String lastUrl;
    private String betAmounts = "5,10,20";
    private String urlM;
    private String appUrl;
    private String pkpassUrl;
    private int counter;

    public static final ConfigCompanion companion = new ConfigCompanion();
    public static final ConfigCompanion Companion = companion;
    private static volatile AppConfig instance;

    private AppConfig() {

    }

    public static void setInstance(AppConfig instance) {
        AppConfig.instance = instance;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public final String getLastCode() {
        return lastCode;
    }

    public final void setCounter(int value) {
        this.counter = value;
    }

    public final void setLastCode(String pin) {
        lastCode = pin;
    }

    public final void setFlagO(boolean input) {
        this.flagO = input;
    }

    public final String getBetAmounts() {
        return betAmounts;
    }

    public final void setBetAmounts(String str) {
        this.betAmounts = str;
    }

    public final void setFlagK(boolean password) {
        this.flagK = password;
    }

    public final String getUrlM() {
        return this.urlM;
    }

    public final void setUrlM(String currentTime) {
        this.urlM = currentTime;
    }

    public final void setFlagG(boolean flag) {
        this.flagG = flag;
    }

    public final String getLastUrl() {
        return this.lastUrl;
    }

    public final void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public final void setFlagE(boolean checkANRTrigger) {
        this.flagE = checkANRTrigger;
    }

    public final String getRemoteConfigRegex() {
        return this.remoteConfigRegex;
    }

    public final void setRemoteConfigRegex(String value) {
        this.remoteConfigRegex = value;
    }

    public final void setFlagF(boolean newState) {
        this.flagF = newState;
    }

    public final String getPkpassUrl() {
        return this.pkpassUrl;
    }

    public final void setPkpassUrl(String pkpassUrl) {
        this.pkpassUrl = pkpassUrl;
    }

    public final void setFlagD(boolean state) {
        this.flagD = state;
    }

    public final int getCounter() {
        return this.counter;
    }

    public final void setAppUrl(String url) {
        this.appUrl = url;
    }

    public final void setFlagL(boolean isLoading) {
        this.flagL = isLoading;
    }

    public final String getAppUrl() {
        return this.appUrl;
    }

    public final boolean getFlagO() {
        return this.flagO;
    }

    public final boolean getFlagK() {
        return this.flagK;
    }

    public final boolean getFlagG() {
        return this.flagG;
    }

    public final boolean getFlagE() {
        return this.flagE;
    }

    public final boolean getFlagL() {
        return this.flagL;
    }

    public final boolean getFlagF() {
        return this.flagF;
    }

    public final boolean getFlagD() {
        return this.flagD;
    }

    public final boolean isFingerprintEnabled() {
        return this.fingerprintEnabled;
    }

    public final void setFingerprintEnabled(boolean enabled) {
        this.fingerprintEnabled = enabled;
    }

    public final boolean getPushFeatureEnabled() {
        return this.flagG;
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
