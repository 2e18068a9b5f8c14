/*
 * Outcomes that FingerprintAuthFragment reports from a biometric sign-in prompt.
 */
package app.fingerprint;

public interface FingerprintAuthListener {
        void onSuccess();
        void onCancel();
        void onError(int errorCode);
        void onUnavailable();
        void onFailed();
}
