/*
 * Answers two yes/no questions about the device's biometric state by asking
 * BiometricManager.canAuthenticate(), through one shared instance.
 */
package app.fingerprint;

import android.content.Context;

import androidx.biometric.BiometricManager;

public final class BiometricSupport {

    public static final BiometricSupport INSTANCE = new BiometricSupport();

    private BiometricSupport() {
    }

    public final boolean hasEnrolledBiometrics(Context context) {
        BiometricManager biometricManager = context != null ? BiometricManager.from(context) : null;
        // A null context gives true; otherwise only BIOMETRIC_ERROR_NONE_ENROLLED gives false, so
        // success or any other error counts as enrolled.
        return biometricManager == null ||
                (biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    }

    public final boolean isHardwareUsable(Context context) {
        BiometricManager biometricManager = context != null ? BiometricManager.from(context) : null;
        // True unless the result is no hardware or hardware unavailable; a null context gives
        // true.
        return (biometricManager == null
            || biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) &&
                (biometricManager == null
                || biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
    }
}
