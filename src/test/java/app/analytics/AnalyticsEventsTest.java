/*
 * Checks under Robolectric that AnalyticsEvents sends events to both the Firebase and App Center
 * trackers, adding default parameters. setUp clears the singletons, installs a Play services
 * package with a known version code so that play_services_version is predictable, and starts
 * MainActivity, whose startup attaches the trackers. The two helpers read the newest event from
 * each tracker's recorded list, so every assertion looks at the most recent call.
 */
package app.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppConfig;

/** Events from the app's code to the trackers that MainActivity's start attaches. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private AnalyticsEvents events;

    @Before
    public void setUp() {
        // Clearing both singletons makes each test's activity start build fresh trackers and
        // config.
        AnalyticsEvents.setInstance(null);
        AppConfig.setInstance(null);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // This version code comes back unchanged as the play_services_version parameter.
        gms.setLongVersionCode(231818044);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        Robolectric.buildActivity(MainActivity.class).setup();
        events = AnalyticsEvents.Companion.getInstance();
    }

    private static Pair<String, Bundle> firebase() {
        // Both helpers return the newest entry and throw if nothing has been recorded.
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        return logged.get(logged.size() - 1);
    }

    private static Pair<String, Map<String, String>> appCenter() {
        List<Pair<String, Map<String, String>>> tracked = Analytics.getTrackedEvents();
        return tracked.get(tracked.size() - 1);
    }

    @Test
    public void eventReachesBothTrackersWithDefaultParameters() {
        // The remote config callback comes after the start has attached the Firebase tracker.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the prefix of this event name is fixed, hence startsWith.
        assertTrue(FirebaseAnalytics.getInstance(null).getLoggedEvents().stream().anyMatch(e -> e.first.startsWith("received_remote_config_min_sdk_")));
        assertTrue(Analytics.getTrackedEvents().stream().anyMatch(e -> e.first.startsWith("received_remote_config_min_sdk_")));
        events.trackEvent("share_clicked");
        assertEquals("share_clicked", appCenter().first);
        assertEquals("share_clicked", firebase().first);
        // The defaults, flavor through logged_in, arrive although trackEvent was given no
        // parameters.
        Map<String, String> p = appCenter().second;
        assertEquals("sportStoreExample", p.get("flavor"));
        assertEquals("420100", p.get("version_code"));
        assertEquals("231818044", p.get("play_services_version"));
        assertEquals("false", p.get("logged_in"));
        assertEquals("231818044", firebase().second.getString("play_services_version"));
    }

    @Test
    public void trackerTypeFilterGivenParametersAndTimedEvents() throws Exception {
        // The second argument limits delivery to Firebase, so App Center's latest event stays the
        // earlier one.
        events.trackEvent("firebase_only", "tracker_firebase");
        assertEquals("firebase_only", firebase().first);
        assertNotEquals("firebase_only", appCenter().first);

        // A given parameter wins over a default with the same key, and defaults for the other keys
        // are still added.
        events.trackEvent("with_parameters", Map.of("flavor", "given", "screen", "home"));
        assertEquals("given", appCenter().second.get("flavor"));
        assertEquals("home", appCenter().second.get("screen"));
        assertEquals("420100", appCenter().second.get("version_code"));

        // Finishing a timer that was never started tracks nothing, so the last event is still
        // with_parameters.
        events.finishEvent("never_started");
        assertEquals("with_parameters", appCenter().first);
        // A second start keeps the first start time; a second finish sends nothing.
        events.startTimer("load");
        Thread.sleep(30);
        events.startTimer("load");
        events.finishEvent("load");
        assertEquals("load", appCenter().first);
        // The interval is at least the 30 slept only because the second start kept the first start
        // time.
        assertTrue(Long.parseLong(appCenter().second.get("interval")) >= 30);
        assertEquals("sportStoreExample", appCenter().second.get("flavor"));
        int sent = Analytics.getTrackedEvents().size();
        events.finishEvent("load");
        assertEquals(sent, Analytics.getTrackedEvents().size());
    }
}
