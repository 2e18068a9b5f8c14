/*
 * Turns incoming Firebase messages into a single system notification, then reads back the extras
 * that notification puts on the activity intent. handleRemoteMessage takes an optional "action"
 * from the data map. When the message has a notification part, it also logs a receive event and
 * builds the notification. Tapping it opens either a view intent for an http link or MainActivity
 * carrying the message id and action. handleIntent later consumes those extras, logs an open event
 * and passes the action on, while the delete intent sends dismissals to
 * NotificationDismissReceiver.
 */
package ellevex.android.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.analytics.AnalyticsEvents
import app.crashlytics.CrashlyticsLogger
import com.google.firebase.messaging.RemoteMessage
import ellevex.android.R
import ellevex.android.activities.MainActivity
import ellevex.android.receiver.NotificationDismissReceiver
import ellevex.android.utils.AppLog
import ellevex.android.utils.DeviceUtils
import ellevex.android.utils.StringCallback
import java.util.HashMap

internal class PushNotificationController(private val context: Context) {

    /**
     * Builds the broadcast fired when the notification is swiped away, carrying the message id
     * under the same extra key the tap intent uses. Request code 2 with FLAG_UPDATE_CURRENT gives
     * one shared PendingIntent whose extras each newer message replaces.
     */
    private fun createDismissIntent(context: Context, messageId: String?): PendingIntent {
        val intent = Intent(context, NotificationDismissReceiver::class.java)
        intent.putExtra("ellevex.android.notificationId", messageId)
        return PendingIntent.getBroadcast(context.applicationContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getSoundUri(sound: String?): Uri {
        var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (sound != null) {
            val resId = DeviceUtils.findSoundResId(sound)
            if (resId != -1) {
                soundUri = Uri.parse("android.resource://" + context.packageName + "/" + resId)
            }
        }
        return soundUri
    }

    // Create a push notification and add it to the notification center.
    private fun showNotification(notification: RemoteMessage.Notification, messageId: String?, action: String?) {
        try {

            val sound: String? = notification.sound
            val messageBody: String? = notification.body

            val clickAction: String? = notification.clickAction
            AppLog.logDebug(TAG, "NotificationPayload > body: $messageBody, sound: $sound, clickAction: $clickAction")

            AppLog.logDebug(TAG, "showNotification: $messageBody")
            AppLog.logDebug(TAG, "Notification messageId: $messageId")
            AppLog.logDebug(TAG, "Notification sound: $sound")
            AppLog.logDebug(TAG, "Notification action: $action")

            val intent: Intent
            // Any click action starting with "http", so also "https", opens as a link and carries
            // no action extra. Everything else reopens MainActivity, where CLEAR_TOP drops
            // activities above an existing instance.
            if (!clickAction.isNullOrEmpty() && clickAction.startsWith("http")) {
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(clickAction)
                intent.putExtra("ellevex.android.notificationId", messageId)
            } else {
                intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("ellevex.android.notificationId", messageId)
                if (action != null) {
                    intent.putExtra("action", action)
                }
            }

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives it
            // this message's extras, as the notification it belongs to replaces the previous one.
            val resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
            val soundUri: Uri = getSoundUri(sound)

            val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_tipico_t)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setDeleteIntent(createDismissIntent(context, messageId))
                .setContentIntent(resultIntent)


            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Every notification uses id 2, so a new message replaces the one still shown instead
            // of stacking.
            notificationManager.notify(2, notificationBuilder.build())
        } catch (e: Exception) {
            // Any failure while building or posting is only logged, and the message then shows no
            // notification, though the caller has already tracked it as received.
            CrashlyticsLogger.Companion.getInstance().logException(e)
        }
    }

    private fun handleDataPayload(data: Map<String, String?>?) {
        AppLog.logDebug(TAG, "handleMsgDataPayload")
    }

    /**
     * Reads the extras that showNotification put on the MainActivity intent. Each one is removed
     * once handled, so handling the same intent again neither tracks a second open nor repeats the
     * action.
     */
    fun handleIntent(intent: Intent, listener: StringCallback) {
        AppLog.logDebug(TAG, "Handling push notification with intent.")
        val messageId: String? = intent.getStringExtra("ellevex.android.notificationId")
        if (messageId != null) {
            AppLog.logDebug(TAG, "HandleNotification -> MessageId -> $messageId")
            trackOpened(messageId)
            intent.removeExtra("ellevex.android.notificationId")
        }

        val action: String? = intent.getStringExtra("action")
        // An empty action is ignored and left on the intent; only a non-empty one reaches the
        // listener.
        if (!action.isNullOrEmpty()) {
            AppLog.logDebug(TAG, "HandleNotification -> action -> $action")
            intent.removeExtra("action")
            listener.accept(action)
        }
    }

    fun handleRemoteMessage(remoteMessage: RemoteMessage) {
        AppLog.logDebug(TAG, "Handling push notification with via TipicoFirebaseMessagingService.")

        val notification = remoteMessage.notification
        val data = remoteMessage.data
        val messageId = remoteMessage.messageId
        var action: String? = null

        // Check if message contains a action parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                action = data.getOrDefault("action", null)
            } catch (e: Exception) {
                CrashlyticsLogger.Companion.getInstance().log(e.message ?: "")
            }
        }

        // Only messages with a notification part are tracked as received and shown; data-only
        // messages go straight to the data check below.
        if (notification != null) {
            trackReceived(messageId)
            showNotification(notification, messageId, action)
        }

        // Check if message contains a data payload.
        if (data.isNotEmpty()) {
            handleDataPayload(data)
        }
    }

    /**
     * Each tracking helper sends its event even when the id is null, just with an empty payload.
     * trackDismissed is the only public one.
     */
    companion object {

        private fun trackOpened(notificationId: String?) {
            val payload: MutableMap<String?, String?> = HashMap()
            if (notificationId != null) {
                payload["notification_id"] = notificationId
            }
            AnalyticsEvents.Companion.getInstance().trackEvent("notification_open_tp", payload)
        }

        private fun trackReceived(notificationId: String?) {
            val payload: MutableMap<String?, String?> = HashMap()
            if (notificationId != null) {
                payload["notification_id"] = notificationId
            }
            AnalyticsEvents.Companion.getInstance().trackEvent("notification_receive_tp", payload)
        }

        fun trackDismissed(notificationId: String?) {
            val payload: MutableMap<String?, String?> = HashMap()
            if (notificationId != null) {
                payload["notification_id"] = notificationId
            }
            AnalyticsEvents.Companion.getInstance().trackEvent("notification_dismiss_tp", payload)
        }

        private val TAG = PushNotificationController::class.java.simpleName
    }
}
