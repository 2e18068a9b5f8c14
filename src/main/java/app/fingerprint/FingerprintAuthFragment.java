/*
 * Dialog fragment that runs a BiometricPrompt sign-in for one email and turns its callback results
 * into FingerprintAuthListener calls and touch_id_auth analytics events. onCreate reads the email
 * from the arguments, builds the prompt bound to this fragment with a main-thread executor, and
 * starts authentication right away; authenticate can be called again later to show the prompt
 * anew. Errors and success cancel the prompt and dismiss the fragment, while a failed attempt only
 * notifies the listener and leaves the prompt open.
 */
package app.fingerprint;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import ellevex.android.R;

public final class FingerprintAuthFragment extends DialogFragment {

    public static final class AuthFragmentCompanion {

        private AuthFragmentCompanion() {
        }

        /**
         * The email travels in the arguments under key_user_email so onCreate can read it even
         * after the fragment is recreated.
         */
        public FingerprintAuthFragment newInstance(String email) {
            FingerprintAuthFragment fragment = new FingerprintAuthFragment();
            Bundle args = new Bundle();
            args.putString("key_user_email", email);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static final AuthFragmentCompanion Companion = new AuthFragmentCompanion();
    /**
     * Set by the caller after construction; each callback checks it for null before use.
     */
    private FingerprintAuthListener authListener;

    public BiometricPrompt biometricPrompt;
    public String userEmail;

    private BiometricPrompt.PromptInfo createPromptInfo(String email) {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setDescription(getString(R.string.fingerprint_description));
        builder.setTitle(getString(R.string.sign_in));
        // Shows the email; onCreate turns a missing one into an empty string.
        builder.setSubtitle(email);
        builder.setConfirmationRequired(false);
        // With confirmation off, a passive biometric signs in without an extra tap; a tap on this
        // negative button arrives as ERROR_NEGATIVE_BUTTON.
        builder.setNegativeButtonText(getString(R.string.cancel));

        return builder.build();
    }

    private void trackTouchIdStatus(String status) {
        Map<String, String> map = new ArrayMap<>();
        map.put("touch_id_auth", status);
        AnalyticsEvents.Companion.getInstance().trackEvent("touch_id_auth", map);
    }

    private BiometricPrompt createBiometricPrompt() {
        // Main-thread executor, so the callbacks can touch the fragment and listener directly.
        final Executor executor = ContextCompat.getMainExecutor(getContext());
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                switch (errorCode) {
                    // The system canceled the operation, so this is reported as unavailable rather
                    // than as a user cancel.
                    case BiometricPrompt.ERROR_CANCELED:
                        trackTouchIdStatus("unavailable");
                        if (authListener != null) {
                            authListener.onUnavailable();
                        }
                        break;
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    // A user cancel and the negative button are both reported as cancel.
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        trackTouchIdStatus("cancel");
                        if (authListener != null) {
                            authListener.onCancel();
                        }
                        break;
                    // Every other code, lockout included, is logged as error and handed to the
                    // listener, which can branch on it.
                    default:
                        reportError();
                        if (authListener != null) {
                            authListener.onError(errorCode);
                        }
                }

                // Runs after every branch: the prompt is cancelled and the fragment dismissed,
                // with state loss allowed so it does not throw once state is saved.
                getBiometricPrompt().cancelAuthentication();
                dismissAllowingStateLoss();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                reportSuccess();
                if (authListener != null) {
                    authListener.onSuccess();
                }
                getBiometricPrompt().cancelAuthentication();
                dismissAllowingStateLoss();
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger is not final: the prompt stays up for another try, and nothing
                // is logged or dismissed.
                super.onAuthenticationFailed();
                if (authListener != null) {
                    authListener.onFailed();
                }
            }
        };

        return new BiometricPrompt(this, executor, callback);
    }

    private void reportError() {
        trackTouchIdStatus("error");
    }

    private void reportSuccess() {
        trackTouchIdStatus("success");
    }

    public final void setAuthListener(FingerprintAuthListener fingerprintAuthListener) {
        this.authListener = fingerprintAuthListener;
    }

    public final void setUserEmail(String str) {
        this.userEmail = str;
    }

    public final void authenticate() {
        // Returns quietly when the hardware is unusable or nothing is enrolled; with a null
        // context both checks pass.
        if (!(BiometricSupport.INSTANCE.isHardwareUsable(getContext()) &&
            BiometricSupport.INSTANCE.hasEnrolledBiometrics(getContext()))) return;

        BiometricPrompt.PromptInfo promptInfo = createPromptInfo(this.userEmail);
        final Context context = getContext();
        // The prompt is shown only when authentication is possible right now.
        if (context != null && BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            // Needs the prompt that onCreate builds.
            this.biometricPrompt.authenticate(promptInfo);
        }
    }

    public final BiometricPrompt getBiometricPrompt() {
        return this.biometricPrompt;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        String email = arguments != null ? arguments.getString("key_user_email") : null;
        if (email == null) {
            email = "";
        }
        this.userEmail = email;
        // Built before authenticate runs, which uses it; authentication starts as soon as the
        // fragment is created.
        this.biometricPrompt = createBiometricPrompt();
        authenticate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }
}
