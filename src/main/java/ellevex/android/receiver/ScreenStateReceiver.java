/*
 * Links fingerprint authentication to screen state. An unlock (USER_PRESENT) enables the shared
 * FingerprintController and resumes any pending authentication, and SCREEN_OFF disables it. Any
 * other action, or a null intent, is ignored.
 */
package ellevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.fingerprint.FingerprintController;

import ellevex.android.activities.MainActivity;

public final class ScreenStateReceiver extends BroadcastReceiver {
    private final FingerprintController fingerprintController;

    public ScreenStateReceiver(MainActivity activity) {
        super();
        // The controller is fetched once, when the receiver is built, and reused for every
        // broadcast.
        this.fingerprintController = FingerprintController.Companion.getOrCreate(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("android.intent.action.USER_PRESENT".equals(action)) {
                this.fingerprintController.setEnabled(true);
                this.fingerprintController.resumePendingAuth();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                this.fingerprintController.setEnabled(false);
            }
        }
    }
}
