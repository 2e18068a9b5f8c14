// Stand-in for androidx.biometric.BiometricPrompt (an AAR, not on a Maven class path): keeps the
// callback and executor, and authenticate(info) hands the prompt on to the platform's
// android.hardware.biometrics.BiometricPrompt, whose outcomes (success, error, failed match) reach
// the callback on the executor; the negative button reports ERROR_NEGATIVE_BUTTON.
// cancelAuthentication cancels the running prompt. The sensor is the device's (under Robolectric:
// ShadowBiometricPrompt).
package androidx.biometric;

import android.os.CancellationSignal;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;

public class BiometricPrompt {
    public static final int ERROR_CANCELED = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_CANCELED;
    public static final int ERROR_LOCKOUT = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT;
    public static final int ERROR_USER_CANCELED = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED;
    public static final int ERROR_NEGATIVE_BUTTON = 13;

    private final Fragment fragment;
    private final Executor executor;
    private final AuthenticationCallback callback;
    private CancellationSignal cancellation;

    /**
     * Nothing is checked here, whereas the library's constructor throws IllegalArgumentException
     * for a null fragment, executor or callback.
     */
    public BiometricPrompt(Fragment fragment, Executor executor, AuthenticationCallback callback) {
        this.fragment = fragment;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo info) {
        android.hardware.biometrics.BiometricPrompt.Builder builder =
                new android.hardware.biometrics.BiometricPrompt.Builder(fragment.requireContext())
                        .setTitle(info.title)
                        .setConfirmationRequired(info.confirmationRequired)
                        .setNegativeButton(info.negativeText, executor,
                                (dialog, which) -> callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, info.negativeText));
        if (info.subtitle != null) builder.setSubtitle(info.subtitle);
        if (info.description != null) builder.setDescription(info.description);
        cancellation = new CancellationSignal();
        builder.build().authenticate(cancellation, executor,
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                        // The platform result is dropped: the callback always gets an empty
                        // AuthenticationResult, whereas the library's carries the crypto object
                        // used.
                        callback.onAuthenticationSucceeded(new AuthenticationResult());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                });
    }

    public void cancelAuthentication() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    public static class AuthenticationResult {
        AuthenticationResult() {
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class PromptInfo {
        final CharSequence title;
        final CharSequence subtitle;
        final CharSequence description;
        final CharSequence negativeText;
        final boolean confirmationRequired;

        PromptInfo(Builder builder) {
            title = builder.title;
            subtitle = builder.subtitle;
            description = builder.description;
            negativeText = builder.negativeText;
            confirmationRequired = builder.confirmationRequired;
        }

        public static class Builder {
            private CharSequence title;
            private CharSequence subtitle;
            private CharSequence description;
            private CharSequence negativeText;
            private boolean confirmationRequired = true;

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder setDescription(CharSequence description) {
                this.description = description;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence negativeButtonText) {
                negativeText = negativeButtonText;
                return this;
            }

            public Builder setConfirmationRequired(boolean confirmationRequired) {
                this.confirmationRequired = confirmationRequired;
                return this;
            }

            /**
             * Builds without checks, whereas the library's build() throws IllegalArgumentException
             * when the title or the negative button text is missing or empty.
             */
            public PromptInfo build() {
                return new PromptInfo(this);
            }
        }
    }
}
