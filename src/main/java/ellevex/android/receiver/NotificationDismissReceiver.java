/*
 * Logs each dismiss broadcast for a pushed notification and passes the notification id from the
 * intent extras to PushNotificationController.trackDismissed.
 */
package ellevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ellevex.android.service.PushNotificationController;
import ellevex.android.utils.AppLog;

public final class NotificationDismissReceiver extends BroadcastReceiver {
    /**
     * Set once in the static initializer to the class's simple name and used only as the log tag.
     */
    private static final String TAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug(TAG, "Received a broadcast intent Dismiss-Notification");
        // getStringExtra returns null when the notification id extra is missing, and that null
        // goes to trackDismissed unchanged.
        PushNotificationController.Companion.trackDismissed(intent.getStringExtra("ellevex.android.notificationId"));
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
        TAG = NotificationDismissReceiver.class.getSimpleName();
    }
}
