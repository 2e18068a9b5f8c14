/*
 * Choices that EnableFingerprintDialog reports from its enable-fingerprint bottom sheet.
 */
package app.fingerprint;

public interface FingerprintEnableListener {
        void onEnable();

        void onContinue();
        void onDismiss();
}
