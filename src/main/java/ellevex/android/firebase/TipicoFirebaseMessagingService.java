package ellevex.android.firebase;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.crashlytics.CrashlyticsLogger;

import com.emarsys.service.EmarsysMessagingService;
import com.emarsys.service.EmarsysMessagingServiceUtils;
import com.google.firebase.messaging.RemoteMessage;

import ellevex.android.service.PushNotificationController;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppSettings;

/**
 * Firebase Message Service
 */
public final class TipicoFirebaseMessagingService extends EmarsysMessagingService {

	/**
	 * {@link PushNotificationController} for Firebase messaging service.
	 */
	private PushNotificationController notificationService;

	/**
	 * Empty companion class.
	 */
	public static final class MessagingCompanion {
		private MessagingCompanion() { }
	}

	static {
		new MessagingCompanion();
	}


	/** {@inheritDoc} */
	@Override
	public void onMessageReceived(final RemoteMessage remoteMessage) {
		AppLog.logDebug("FIREBASE-PN", "TipicoFirebaseMessagingService -> onMessageReceived()");

		AppLog.logDebug( "MyFirebaseMsgService", "From: " + remoteMessage.getFrom() +  " ");

		try {
			// A message of the Emarsys SDK's own is handled by the superclass, and the
			// push-notification setting is not consulted.
			if (EmarsysMessagingServiceUtils.isMobileEngageMessage(remoteMessage.getData())) {
				super.onMessageReceived(remoteMessage);
				return;
			}

			// With push notifications turned off, other messages are dropped without notice.
			if (!AppSettings.Companion.getInstance(this).isPushNotificationsEnabled()) {
				return;
			}

			// notificationService is set in onCreate.
			notificationService.handleRemoteMessage(remoteMessage);
		} catch (Exception e) {
			CrashlyticsLogger.Companion.getInstance().logException(e);
			AppLog.logDebug("MyFirebaseMsgService", "Notification error: " + e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onNewToken(final String refreshedToken) {
		super.onNewToken(refreshedToken);

		AppLog.logDebug( "MyFirebaseMsgService", "Refreshed token received");
		persistToken(refreshedToken);
	}

	/**
	 * Store the refreshed token (in the shared preferences).
	 *
	 * @param refreshedToken the refreshed token.
	 */
	private void persistToken(String refreshedToken) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.edit().putString("FirebaseInstanceIdToken", refreshedToken).apply();
		// Two separate edits, each written asynchronously by apply(); the flag is set again on
		// every new token.
		sharedPreferences.edit().putBoolean("FirebaseInstanceIdTokenInvalidatedHack", true).apply();
	}

	/**
	 * Creates the notification controller.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		notificationService = new PushNotificationController(this);
	}
}
