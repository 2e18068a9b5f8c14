/*
 * Coordinates fingerprint sign-in for MainActivity's web page: it opens the enable sheet and the
 * auth prompt and relays results back as JavaScript calls on fingerprintLogin through loadUrl. It
 * is the listener for both EnableFingerprintDialog and FingerprintAuthFragment, and getOrCreate
 * keeps one instance per activity in a static field. Flags gate showFingerprintAuth: enabled
 * defers requests into pendingShow and pendingEmail until resumePendingAuth, authInProgress blocks
 * a second prompt until a result callback clears it, and authFailed blocks prompts after an error.
 */
package app.fingerprint;

import android.util.Log;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppSettings;
import ellevex.android.utils.DeviceUtils;

public final class FingerprintController implements FingerprintEnableListener, FingerprintAuthListener {

    /**
     * Holds the controller from the last getOrCreate; replaced when the activity changes, and null
     * before the first call.
     */
    private static FingerprintController instance;
    public static final ControllerCompanion Companion = new ControllerCompanion();
    private static final String TAG = FingerprintController.class.getSimpleName();
    private final MainActivity activity;

    /**
     * Starts true; while false, showFingerprintAuth stores the request instead of acting on it.
     */
    private boolean enabled;
    private String pendingEmail;
    private boolean pendingShow;
    /**
     * Set once a prompt is shown or re-run; cleared by success, cancel, unavailable and error, but
     * not by a failed attempt.
     */
    private boolean authInProgress;
    private boolean authFailed;

    public static final class ControllerCompanion {

        private ControllerCompanion() {
        }

        /**
         * Process-wide single instance, bound to the activity passed; a new activity (the old one
         * recreated) gets a new controller.
         */
        public FingerprintController getOrCreate(MainActivity activity) {
            FingerprintController controller = FingerprintController.getInstance();
            // Compared by reference, so a controller tied to an earlier activity object is
            // replaced.
            if (controller == null || controller.activity != activity) {
                controller = new FingerprintController(activity);
                FingerprintController.setInstance(controller);
            }
            return controller;
        }
    }

    private FingerprintController(MainActivity activity) {
        super();

        this.activity = activity;
        this.enabled = true;
    }

    @Override
    public void onSuccess() {
        Log.e(TAG, "onAuthenticationSuccess: true");
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthSuccess()");
        // Clearing it lets the next showFingerprintAuth request open a prompt.
        authInProgress = false;
    }

    @Override
    public void onCancel() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthCancel()");
        authInProgress = false;
    }

    @Override
    public void onError(int errorCode) {
        // Lockout marks touch ID unavailable; other errors make availability follow the biometric
        // check.
        if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
            setTouchIdAvailable(false);
        } else {
            setTouchIdAvailable(DeviceUtils.INSTANCE.isBiometricReady(this.activity));
        }
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthError()");
        // Blocks further prompts in showFingerprintAuth; only the biometrics-not-ready branch
        // clears it.
        authFailed = true;
        authInProgress = false;
    }

    @Override
    public void onUnavailable() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthCancel()");
        authInProgress = false;
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onContinue()  {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthContinue()");
    }

    @Override
    public void onDismiss() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthDismiss()");
    }

    @Override
    public void onEnable() {
        this.activity.loadUrl("javascript: fingerprintLogin.onTouchAuthEnable()");
        // Persists the choice so it outlives this controller.
        AppSettings.Companion.getInstance(this.activity).setFingerprintEnabled(true);
    }

    public void onAppForeground() {
        activity.loadUrl("javascript: fingerprintLogin.onAppInForeground()");
    }

    public void resumePendingAuth() {
        // Call after setEnabled(true): while enabled is false, the pendingShow set by
        // showFingerprintAuth is reset on the line after it, and the request is not kept.
        if (this.pendingShow) {
            String str = this.pendingEmail;
            showFingerprintAuth(str);
            this.pendingShow = false;
        }
    }

    /**
     * Skipped when the remote flag is off or biometrics are not ready.
     */
    public void showEnableDialog() {
        if (!AppConfig.Companion.getInstance().isFingerprintEnabled()) {
            AppLog.logWarning(TAG, "°° Fingerprint flag is disabled from firebase remote configs. -- skip -- °°");
            return;
        }

        if (!DeviceUtils.INSTANCE.isBiometricReady(this.activity)) return;

        AppLog.logDebug(TAG, "Show fingerprint enable fragment");
        EnableFingerprintDialog enableFragment = new EnableFingerprintDialog();
        // Not cancelable, so the sheet closes only through its own buttons.
        enableFragment.setCancelable(false);
        enableFragment.setListener(this);
        enableFragment.show(this.activity.getSupportFragmentManager(), "tag-fingerprint-enable-fragment");
    }

    /**
     * Checks run in order: flag, deferral, biometrics, earlier failure, page loading, a
     * prompt already running.
     */
    public void showFingerprintAuth(String email) {
        if (!AppConfig.Companion.getInstance().isFingerprintEnabled()) return;

        // while showing is disabled, the request is kept for resumePendingAuth()
        if (!this.enabled) {
            this.pendingShow = true;
            this.pendingEmail = email;
            return;
        }

        // The request is handled now, so any older deferred one is dropped.
        this.pendingShow = false;

        if (!DeviceUtils.INSTANCE.isBiometricReady(this.activity)) {
            AppLog.logDebug(TAG, "Too many attempts. Try again later");
            Log.e(TAG, "showFingerprintAuthFragment: too many");
            // Unready biometrics are treated as lockout: the page gets setTouchIDAvailable(false),
            // then onTouchAuthError, and authInProgress is cleared.
            onError(BiometricPrompt.ERROR_LOCKOUT);
            // Must follow onError, which sets authFailed; clearing it lets a later request try
            // again once biometrics are ready.
            this.authFailed = false;
            return;
        }

        // Stays set until a later request finds biometrics not ready; a controller for a new
        // activity starts with it false.
        if (authFailed) return;

        AppLog.logDebug(TAG, "Showing fingerprint auth fragment for user: " + email);
        // While the page loads, the request is dropped rather than deferred.
        if (this.activity.isLoading()) return;

        FragmentManager fm = this.activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("tag-fingerprint-auth-fragment");
        // we're not starting fragment if authentication is in progress already
        if (authInProgress) return;

        // A fragment already under the tag is reused with the new email instead of adding a second
        // one; its listener is left as it is.
        if (fragment != null) {
            ((FingerprintAuthFragment)fragment).setUserEmail(email);
            ((FingerprintAuthFragment)fragment).authenticate();
        } else {
            AppLog.logInfo("tag", "show? no other one. go for it");
            FingerprintAuthFragment fingerprintAuthFragment = FingerprintAuthFragment.Companion.newInstance(email);
            fingerprintAuthFragment.setAuthListener(this);
            fingerprintAuthFragment.show(fm, "tag-fingerprint-auth-fragment");
            fingerprintAuthFragment.setCancelable(false);
        }
        // Set on both paths; only a result callback clears it.
        authInProgress = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTouchIdAvailable(boolean isAvailable) {
        // For example, false builds javascript: fingerprintLogin.setTouchIDAvailable(false), a
        // boolean literal in the page script.
        String status = (isAvailable ? "true" : "false");
        this.activity.loadUrl("javascript: fingerprintLogin.setTouchIDAvailable(" + status + ")");
    }


    public static FingerprintController getInstance() {
        return instance;
    }

    public static void setInstance(FingerprintController fingerprintController) {
        instance = fingerprintController;
    }

}
