/*
 * Tests the WebViewClient that MainActivity sets on its WebView. Covered are URL routing in
 * shouldOverrideUrlLoading, the rate dialog at configured bet counts, cookies read and written in
 * onPageFinished, status-bar colour from onPageStarted, and error screens from onReceivedError,
 * which depend on connectivity. setUp gives the active network the internet capability before the
 * activity is built. The offline test removes that capability from the same object later.
 */
package ellevex.android.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OverridingWebViewClientTest {
    private MainActivity activity;
    private WebView web;
    private WebViewClient client;
    /**
     * Kept as a field because the connectivity shadow returns this very object for the active
     * network, so changing it later changes what the client sees.
     */
    private final NetworkCapabilities network = ShadowNetworkCapabilities.newInstance();

    @Before
    public void setUp() {
        AppConfig.setInstance(null);
        AppSettings.setInstance(null);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), network);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.webView;
        client = shadowOf(web).getWebViewClient();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ShadowPackageManager pm() {
        return shadowOf(activity.getPackageManager());
    }

    /**
     * Registers the component pkg + ".Main" with the given filter so that matching intents
     * resolve.
     */
    private void addActivity(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm().addActivityIfNotPresent(c);
        pm().addIntentFilterForActivity(c, filter);
    }

    @Test
    public void linkRouting() {
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        addActivity("org.browser", browser);

        // The browser flag sends the URL outside the app with only that parameter removed:
        // "?browser=true&id=7" becomes "?id=7".
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/p?browser=true&id=7"));
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://shop.example/p?id=7", i.getDataString());

        // An ordinary https URL and a null URL stay in the WebView and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://news.example/a"));
        assertFalse(client.shouldOverrideUrlLoading(web, (String) null));
        assertNull(next());
    }

    @Test
    public void appUrlsGoToTheSystemAndAFailedLaunchFallsThrough() {
        assertTrue(client.shouldOverrideUrlLoading(web, "ellevexapp://bet/1"));
        Intent i = next();
        assertEquals("ellevexapp://bet/1", i.getDataString());
        // The flags must be exactly SINGLE_TOP and NEW_TASK, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());

        // Now a launch with no matching activity fails. The client then returns false, so the
        // WebView handles the URL itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(web, "intent://nothing"));
        assertNull(next());
    }

    @Test
    public void casinoUrlsOpenTheCasinoAppOrItsLandingPage() {
        String landing = "https://www.betting.example/en/s/landing/MobileApp?browser=true";
        // Without the casino app installed, the casino scheme opens the landing page instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "example-sports-casino://game"));
        assertEquals(landing, next().getDataString());

        // Casino web paths are only intercepted while casinoNativeAppCheck is on.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://site.example/casino/live"));
        AppConfig.Companion.getInstance().setCasinoNativeAppCheck(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://site.example/casino/live"));
        assertEquals(landing, next().getDataString());

        // Once a casino package with a launcher activity exists, the casino scheme launches that
        // package.
        PackageInfo casino = new PackageInfo();
        casino.packageName = "ellevex.android.casino";
        pm().installPackage(casino);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity("ellevex.android.casino", launcher);
        assertTrue(client.shouldOverrideUrlLoading(web, "example-sports-casino://game"));
        assertEquals("ellevex.android.casino", next().getComponent().getPackageName());
    }

    @Test
    public void placedBetsOpenTheRateDialogAtTheConfiguredCount() {
        // The counts at which the dialog may open. In the trace below, delivered pages bring the
        // count to 1 (no dialog), then 2 (dialog shown), then 3, and only one new dialog is shown
        // over the three pages.
        AppConfig.Companion.getInstance().setAppReviewCsv("2,3");
        String delivered = "https://site.example/#editor/delivered";
        int shown = ShadowDialog.getShownDialogs().size();
        client.onPageFinished(web, delivered);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isRateDialogShowing());
        client.onPageFinished(web, delivered);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isRateDialogShowing());
        client.onPageFinished(web, delivered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, AppSettings.Companion.getInstance(activity).getPlacedBetsCount());

        // Once the app is rated, delivered pages no longer raise the count.
        AppSettings.Companion.getInstance(activity).setAppRated(true);
        client.onPageFinished(web, delivered);
        assertEquals(3, AppSettings.Companion.getInstance(activity).getPlacedBetsCount());
    }

    @Test
    public void sessionCookiesAreWrittenAndReadBack() {
        String url = "https://site.example/home";
        CookieManager cookies = CookieManager.getInstance();
        // With no cookies, nothing is written and no slave id is read.
        client.onPageFinished(web, url);
        assertNull(cookies.getCookie(url));
        assertNull(AppConfig.Companion.getInstance().getSlaveId());

        cookies.setCookie(url, "JSESSIONID=abc");
        cookies.setCookie(url, "SLAVE_ID=s7");
        cookies.setCookie(url, "login=1");
        // With session cookies present, the adjustToken cookie is added, JSESSIONID and SLAVE_ID
        // are copied into AppConfig, and login=1 marks the user as logged in.
        client.onPageFinished(web, url);
        assertTrue(cookies.getCookie(url).contains("adjustToken=YOUR_ADJUST_APP_TOKEN"));
        assertEquals("abc", AppConfig.Companion.getInstance().getJSessionId());
        assertEquals("s7", AppConfig.Companion.getInstance().getSlaveId());
        assertTrue(AppSettings.Companion.getInstance(activity).getLoggedIn());

        // A later login=0 replaces the earlier value and clears the logged-in state.
        cookies.setCookie(url, "login=0");
        client.onPageFinished(web, url);
        assertFalse(AppSettings.Companion.getInstance(activity).getLoggedIn());
    }

    @Test
    public void statusBarColourFollowsCasinoPages() {
        // A casino path sets the casino status-bar colour, and any other page sets it back to the
        // primary dark colour.
        client.onPageStarted(web, "https://site.example/casino/slots", null);
        assertEquals(activity.getColor(R.color.colorCasinoStatusBar), activity.getWindow().getStatusBarColor());
        client.onPageStarted(web, "https://site.example/sports", null);
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
    }

    private String splashText() {
        // Advances the main looper by ten seconds so that delayed splash work has run, then
        // requires the splash to be visible and returns its message text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.splashScreen.getVisibility());
        return ((TextView) activity.splashScreen.findViewById(R.id.text_no_connection)).getText().toString();
    }

    @Test
    public void pageErrorOfflineShowsNoConnectionAndRetryReloads() {
        // Without the internet capability, the error counts as offline and the no-connection text
        // is shown.
        shadowOf(network).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", activity.homeUrl);
        assertEquals(activity.getString(R.string.no_connection_text), splashText());

        // After a history entry is pushed and loading is ended, retry reloads that entry's URL and
        // starts loading again.
        shadowOf(web).pushEntryToHistory("https://site.example/page");
        activity.onLoadProgress(100);
        activity.splashScreen.findViewById(R.id.button_retry).performClick();
        assertEquals("https://site.example/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.isLoading());
    }

    @Test
    public void pageErrorOnlineShowsTimeoutOrServerMessage() {
        // Startup splash work is allowed to finish first, so the error screen is not mixed with
        // it. While online, a timeout shows the timeout text and a failed host lookup shows the
        // server-unreachable text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.onPaused();
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", activity.homeUrl);
        assertEquals(activity.getString(R.string.connection_timeout_text), splashText());
        // The start's logo, gone since the page loaded, is not drawn behind the error.
        assertNull(activity.splashScreen.findViewById(R.id.app_logo).getAnimation());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", activity.homeUrl);
        assertEquals(activity.getString(R.string.server_unreachable_text), splashText());
    }
}
