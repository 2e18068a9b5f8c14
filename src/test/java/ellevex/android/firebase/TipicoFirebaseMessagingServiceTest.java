/*
 * Checks how the push messaging service turns incoming messages into notifications, app actions
 * and tracked events. setUp installs Play services, creates MainActivity so taps can be delivered
 * to it, and creates the service. It also records how many analytics events already exist, so
 * events() reports only those tracked afterwards. Tests build messages from key/value pairs, call
 * onMessageReceived directly and fire the notification's content and delete intents. Other cases
 * cover messages left to Emarsys, data-only messages, push disabled through config, and storage of
 * a new token.
 */
package ellevex.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.appcenter.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.RawResourceIds;
import com.emarsys.Emarsys;
import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TipicoFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created but not resumed; tests hand it intents through newIntent.
     */
    private ActivityController<MainActivity> main;
    private TipicoFirebaseMessagingService service;
    private NotificationManager notifications;
    /**
     * Position in the tracked-event list; events before it are ignored by events().
     */
    private int eventMark;

    @Before
    public void setUp() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        main = Robolectric.buildActivity(MainActivity.class).create();
        service = Robolectric.buildService(TipicoFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        eventMark = Analytics.getTrackedEvents().size();
    }

    /** A message as the stand-in builds it from its Bundle keys. */
    private static RemoteMessage message(String id, String... keysAndValues) {
        // message_id comes back as the notification_id in tracked events, which is why each test
        // uses a distinct id.
        Bundle bundle = new Bundle();
        bundle.putString("message_id", id);
        // Arguments are read in pairs, so an odd count would fail on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /** Notification events tracked since setUp, as "name:notification_id". */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (android.util.Pair<String, java.util.Map<String, String>> e
                : Analytics.getTrackedEvents().subList(eventMark, Analytics.getTrackedEvents().size())) {
            // Only events whose names start with notification_ are kept, each tagged with its
            // notification_id.
            if (e.first.startsWith("notification_")) names.add(e.first + ":" + e.second.get("notification_id"));
        }
        return names;
    }

    @Test
    public void notificationTapRunsActionInApp() throws Exception {
        // The second message replaces the first one's notification, with its own tap and dismiss.
        service.onMessageReceived(message("m0", "notification_body", "Old", "action", "https://site.example/old"));
        eventMark = Analytics.getTrackedEvents().size();
        service.onMessageReceived(message("m1", "notification_body", "Bet now", "notification_sound", "applause",
                "action", "https://site.example/promo"));
        // The notification is read at id 2, the slot left after the second message.
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("Bet now", shadowOf(notification).getContentText());
        // A known sound name maps to the raw resource of that name in the app's package.
        assertEquals(Uri.parse("android.resource://ellevex.android/" + RawResourceIds.applause), notification.sound);

        // The tap is delivered to MainActivity twice, and it must still end on the promo URL and
        // be tracked as a single open.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        main.newIntent(tap);
        main.newIntent(tap);
        assertEquals("https://site.example/promo", shadowOf(main.get().webView).getLastLoadedUrl());
        notification.deleteIntent.send();
        // Idling delivers the delete intent, which tracks the dismiss event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notification_receive_tp:m1", "notification_open_tp:m1", "notification_dismiss_tp:m1"), events());
    }

    @Test
    public void httpClickOpensBrowserUnknownSoundAndDismissTracked() throws Exception {
        // An unknown sound name falls back to the default notification sound, and an http click
        // action becomes a browser view intent rather than a MainActivity start.
        service.onMessageReceived(message("m2", "notification_sound", "nosuchsound",
                "notification_click_action", "https://site.example/news"));
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://site.example/news", tap.getDataString());

        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the browser records no open event, only the receive and the dismiss.
        assertEquals(List.of("notification_receive_tp:m2", "notification_dismiss_tp:m2"), events());
    }

    @Test
    public void sdkMessagesDataOnlyAndPushOffPostNothing() {
        // A message marked push_sdk_message is passed to Emarsys as the same object and is not
        // shown as a notification.
        RemoteMessage own = message("m3", "notification_body", "SDK", "push_sdk_message", "1");
        service.onMessageReceived(own);
        List<RemoteMessage> handled = Emarsys.getHandledMessages();
        assertSame(own, handled.get(handled.size() - 1));

        // A message with no notification_body posts nothing.
        service.onMessageReceived(message("m4", "action", "https://site.example/data"));
        // Setting enable_push_notifications to false through config stops later messages from
        // posting, even when they have a body.
        main.get().onConfigReady(Collections.singletonMap("enable_push_notifications", Boolean.FALSE));
        service.onMessageReceived(message("m5", "notification_body", "Off"));
        // None of the three messages posted a notification or tracked a notification event.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(events().isEmpty());
    }

    @Test
    public void newTokenStored() {
        // A new token is stored in the default preferences together with a flag, and is passed to
        // Emarsys.
        service.onNewToken("token-1");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("token-1", preferences.getString("FirebaseInstanceIdToken", null));
        assertTrue(preferences.getBoolean("FirebaseInstanceIdTokenInvalidatedHack", false));
        assertEquals("token-1", Emarsys.getPushToken());
    }
}
