/*
 * Starts the application and MainActivity under Robolectric and prints a short report instead of
 * asserting. The report gives the application and activity classes, the home URL and the last URL
 * loaded into the WebView, the splash and loading state, and the analytics trackers registered.
 * Play services are installed first so start-up follows the full path.
 */
package ellevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.analytics.AnalyticsEvents;
import ellevex.android.activities.MainActivity;

/**
 * Starts the app under Robolectric as Android would (the manifest's application, then
 * MainActivity) and prints what the screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Play services are present on a phone; here the package is installed by hand.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        // setup() runs create, start and resume, and idling the main looper then lets posted
        // start-up work finish before anything is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        // trackers is a private field, so it is read by reflection from the AnalyticsEvents
        // singleton.
        Field trackers = AnalyticsEvents.class.getDeclaredField("trackers");
        trackers.setAccessible(true);

        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName());
        System.out.println("loaded URLs: " + activity.getString(R.string.home_url) + " (home), last " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("splash:      " + (activity.splashScreen.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", page loading: " + activity.isLoading());
        System.out.println("trackers:    " + trackers.get(AnalyticsEvents.Companion.getInstance()));
    }
}
