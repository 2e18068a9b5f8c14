/*
 * Calls the object MainActivity registers on its WebView under the name "Android", as the page's
 * script would, and checks the effects. These include login values stored and echoed back through
 * javascript: URLs, share choosers and their analytics, browser openings filtered by host,
 * settings written to AppSettings and passed to analytics and messaging SDKs, and page helpers
 * such as hiding the splash. Bridge calls post their WebView work to the main looper, so page()
 * idles it before reading the last loaded URL.
 */
package ellevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.Locale;

import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    private MainActivity activity;
    private JavaScriptInterface bridge;
    private ShadowApplication app;

    @Before
    public void setUp() {
        // The singletons are cleared before the activity is built. Idling afterwards lets startup
        // loads finish, so page() starts from the home URL.
        AppSettings.setInstance(null);
        AppConfig.setInstance(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        bridge = (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
        app = shadowOf(activity.getApplication());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page() {
        idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void storedLoginGoesBackToThePage() {
        bridge.getUsername();
        // With nothing stored, the username comes back as an empty string and the quick login as
        // "none".
        assertEquals("javascript: login.putUsernameIntoBrowserLocalStorage(\"\")", page());
        bridge.getQuickLogin();
        assertEquals("javascript: login.putQuickLoginIntoBrowserLocalStorage(\"none\")", page());
        // The setters take JSON string literals with their quotes, and the getters send back the
        // bare value: "\"anna\"" comes back as anna.
        bridge.setUsername("\"anna\"");
        bridge.setPassword("\"s3cret\"");
        bridge.setQuickLogin("\"pin\"");
        bridge.getUsername();
        assertEquals("javascript: login.putUsernameIntoBrowserLocalStorage(\"anna\")", page());
        bridge.getPassword();
        assertEquals("javascript: login.putPasswordIntoBrowserLocalStorage(\"s3cret\")", page());
        bridge.getQuickLogin();
        assertEquals("javascript: login.putQuickLoginIntoBrowserLocalStorage(\"pin\")", page());
        // After deletion, both getters echo an empty string again.
        bridge.deleteUsername();
        bridge.deletePassword();
        bridge.getUsername();
        assertEquals("javascript: login.putUsernameIntoBrowserLocalStorage(\"\")", page());
        bridge.getPassword();
        assertEquals("javascript: login.putPasswordIntoBrowserLocalStorage(\"\")", page());
    }

    @Test
    public void shareUrlOpensChooserAndTracksTheChosenApp() throws Exception {
        // Three calls: a plain JSON object, a JSON string holding the same object in encoded form,
        // and text that is not JSON. Only the first two start a chooser.
        bridge.shareUrl("{\"url\":\"https://bet.example/s/1\"}");
        bridge.shareUrl("\"{\\\"url\\\":\\\"https://bet.example/s/2\\\"}\"");
        bridge.shareUrl("not json");
        idle();
        // getNextStartedActivity hands out the most recent start first, so the loop walks back
        // from the second share to the first.
        for (int i = 2; i >= 1; i--) {
            Intent chooser = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared text is a fixed hashtag, a space, then the URL.
            assertEquals("#ExampleWetten https://bet.example/s/" + i, share.getStringExtra(Intent.EXTRA_TEXT));
            if (i == 2) {
                // Only the second chooser's result sender is fired, with a chosen component, which
                // should produce a share_service event.
                IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
                Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.chat", "Share"));
                callback.sendIntent(activity, 0, chosen, null, null);
                idle();
            }
        }
        // Both choosers are used up, so an empty queue shows that the non-JSON call started
        // nothing.
        assertNull(app.getNextStartedActivity());
        assertEquals("share_service", last().first);
        // The tracked value is the ComponentName's string form.
        assertEquals("ComponentInfo{com.chat/Share}", last().second.get("share_service"));
    }

    private android.util.Pair<String, java.util.Map<String, String>> last() {
        java.util.List<android.util.Pair<String, java.util.Map<String, String>>> events = Analytics.getTrackedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void shareScreenshotSharesThePngWithAndWithoutUrl() {
        bridge.shareScreenshot("{\"url\":\"https://bet.example/s/3\"}");
        bridge.shareScreenshot("{}");
        idle();
        // Read newest first: the "{}" call shares the screenshot with no text, and the call with a
        // URL shares it with the URL as text. Either way the stream is a non-empty PNG under
        // Screenshots in the external files directory, offered through the app's file provider
        // authority.
        for (String text : new String[] {null, "https://bet.example/s/3"}) {
            Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", share.getType());
            assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(activity.getString(ellevex.android.R.string.file_provider_authority), uri.getAuthority());
            String name = uri.getLastPathSegment();
            File png = new File(activity.getExternalFilesDir(null), "Screenshots/" + name);
            assertTrue(name.endsWith(".png") && png.length() > 0);
        }
    }

    @Test
    public void openInBrowserOpensValidAllowedUrlsOnly() {
        // An https browser is registered so that allowed URLs resolve to an activity.
        ComponentName browser = new ComponentName("com.browser", "Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        bridge.openInBrowser("{\"url\":\"https://www.sportbetpay.example/android/\"}");
        assertEquals(Uri.parse("https://www.sportbetpay.example/android/"), app.getNextStartedActivity().getData());
        // the mobile casino and the feedback site pass by their host, not by a prefix or a part of the URL
        bridge.openInBrowser("{\"url\":\"https://m-casino.ellevex-de.example/slots\"}");
        assertEquals("m-casino.ellevex-de.example", app.getNextStartedActivity().getData().getHost());
        bridge.openInBrowser("{\"url\":\"https://ellevex.getfeedback.example/survey\"}");
        assertEquals("ellevex.getfeedback.example", app.getNextStartedActivity().getData().getHost());
        // A look-alike host, an allowed host hidden in the query, an unlisted host, a non-URL, a
        // missing url field and an empty string all start nothing.
        bridge.openInBrowser("{\"url\":\"https://m-casino.ellevex.other.example/\"}");
        bridge.openInBrowser("{\"url\":\"https://other.example/?from=https://ellevex.getfeedback.example/\"}");
        bridge.openInBrowser("{\"url\":\"https://other.example/x\"}");
        bridge.openInBrowser("{\"url\":\"no url?browser=true\"}");
        bridge.openInBrowser("{}");
        bridge.openInBrowser("");
        assertNull(app.getNextStartedActivity());
        // The external URL is passed as a JSON string. Afterwards that exact URL is let through
        // even though its host is not allowed.
        bridge.setExternalUrl("\"https://other.example/x\"");
        bridge.openInBrowser("{\"url\":\"https://other.example/x\"}");
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
    }

    @Test
    public void setSettingStoresLanguageContactAndLogin() throws Exception {
        // The stored token and the invalidation flag are set first; the final assertions check
        // that the token is sent and the flag is cleared.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("FirebaseInstanceIdToken", "tok")
                .putBoolean("FirebaseInstanceIdTokenInvalidatedHack", true).apply();
        String home = activity.getHomeUrl();
        // Loading a javascript: URL first makes the last loaded URL differ from home, so the
        // reload that follows the language change can be seen.
        bridge.getUsername();
        idle();
        // The page calls the bridge on its own thread; the WebView is reloaded on the main one.
        Thread pageThread = new Thread(() -> bridge.setSetting("[\"language\",\"de\"]"));
        pageThread.start();
        pageThread.join();
        // The reload is posted to the main thread, so it has not run yet when the page thread
        // ends. page() idles the looper, and home is loaded again.
        assertNotEquals(home, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(home, page());
        // The array alternates key and value: customerUuid goes to the messaging contact and
        // userId to Firebase Analytics.
        bridge.setSetting("[\"customerUuid\",\"uuid-1\",\"userId\",\"42\"]");
        assertEquals("de", AppSettings.Companion.getInstance(activity).getFrontEndLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("uuid-1", com.emarsys.Emarsys.getContact());
        assertEquals("42", FirebaseAnalytics.getInstance(activity).getUserId());
        assertFalse(activity.getUserActive());
        assertEquals("logged_in_success", last().first);
        // The stored token is registered with the page together with the user id.
        assertEquals("javascript: pushNotifications.registerToken(\"tok\", \"42\")", page());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FirebaseInstanceIdTokenInvalidatedHack", true));
    }

    @Test
    public void setSettingStopsAtOddOrBadArrays() {
        // With an odd-length array the complete pairs are applied and the trailing key is ignored.
        bridge.setSetting("[\"customerUuid\",\"uuid-2\",\"language\"]");
        assertEquals("uuid-2", com.emarsys.Emarsys.getContact());
        bridge.setSetting("{not an array");
        bridge.setSetting("[\"language\"]");
        // Neither a non-array nor a lone key changes the language: it stays the device default,
        // and nothing is written under front_end_language.
        assertEquals(Locale.getDefault().getLanguage(), AppSettings.Companion.getInstance(activity).getFrontEndLanguage());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("front_end_language", null));
    }

    @Test
    public void pageHelpers() {
        String home = page();
        // The debug reload, the cache clear and malformed JSON all leave the last loaded URL
        // unchanged.
        bridge.reloadWebViewDebug();
        bridge.clearWebViewCacheDebug();
        bridge.showAppGlobalData("{not json");
        assertEquals(home, page());
        // Surrounding spaces are trimmed, and each entry is rendered as "key: value" plus a
        // newline, in order, inside the call to appGlobalData.show.
        bridge.showAppGlobalData(" {\"user\":\"anna\",\"id\":7} ");
        assertEquals("javascript: appGlobalData.show(\"user: anna\\nid: 7\\n\")", page());
        assertEquals(View.VISIBLE, activity.splashScreen.getVisibility());
        // The splash only disappears once the posted work has run; loading also ends.
        bridge.setLoaded();
        idle();
        assertEquals(View.GONE, activity.splashScreen.getVisibility());
        assertFalse(activity.isLoading());
    }

    @Test
    public void predictionSubmittedShowsTheTutorialWhenOn() {
        // The push tutorial fragment is added only while the config flag is on.
        AppConfig.Companion.getInstance().setShowNotificationsTutorial(false);
        bridge.predictionSubmitted();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag-push-tutorial"));
        AppConfig.Companion.getInstance().setShowNotificationsTutorial(true);
        bridge.predictionSubmitted();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag-push-tutorial"));
    }
}
