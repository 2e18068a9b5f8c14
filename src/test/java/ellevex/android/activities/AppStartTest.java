/*
 * Checks MainActivity's start in two environments. Without Play services, create alone loads the
 * home URL, keeps the splash visible and shows the Play services dialog. With the package
 * installed and a config file supplied by system property, a full setup wires the WebView's
 * clients, JavaScript interface and download listener. It also starts analytics, reads config
 * values, starts the splash loader service and registers the screen-state receiver. A finished
 * page then logs an app_load event that carries the load interval.
 */
package ellevex.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ellevex.android.R;
import ellevex.android.app.ElleVexApplication;
import ellevex.android.receiver.ScreenStateReceiver;
import ellevex.android.service.SplashScreensLoaderService;
import ellevex.android.utils.APKDownloadListener;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.FileChoosingWebChromeClient;
import ellevex.android.utils.JavaScriptInterface;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithHomeUrlAndSplash() {
        // Robolectric created the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ElleVexApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(activity.getString(R.string.home_url), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.splashScreen.getVisibility());
        // No Play services: their dialog is shown instead of the Firebase start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainScreenJoinsClientsTrackersAndRemoteConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        File config = File.createTempFile("remote-config", ".json");
        config.deleteOnExit();
        // The config uses single-quoted keys and values, and the later assertion on app_review_csv
        // shows that the parser reads them.
        Files.writeString(config.toPath(), "{app_review_csv:'3,6'}");
        System.setProperty("firebase.remoteconfig.url", config.toURI().toString());

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(a.webView);
        // The activity's own field must be the client that is actually set on the WebView, so the
        // later onPageFinished call runs the real one.
        assertSame(a.webViewClient, web.getWebViewClient());
        assertTrue(web.getWebChromeClient() instanceof FileChoosingWebChromeClient);
        assertTrue(web.getJavascriptInterface("Android") instanceof JavaScriptInterface);
        assertTrue(web.getDownloadListener() instanceof APKDownloadListener);
        assertTrue(AppCenter.isStarted(Analytics.class));
        assertEquals("3,6", AppConfig.Companion.getInstance().getAppReviewCsv());
        // The splash loader must be the first service started on the application.
        assertEquals(SplashScreensLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof ScreenStateReceiver));

        // The 20 ms sleep guarantees that the interval between start and page finish, in
        // milliseconds, is at least 20.
        Thread.sleep(20);
        a.webViewClient.onPageFinished(a.webView, a.homeUrl);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(a).getLoggedEvents();
        // The last logged event is the one that onPageFinished has just produced.
        Pair<String, Bundle> appLoad = events.get(events.size() - 1);
        assertEquals("app_load", appLoad.first);
        assertTrue(Long.parseLong(appLoad.second.getString("interval")) >= 20);
    }
}
