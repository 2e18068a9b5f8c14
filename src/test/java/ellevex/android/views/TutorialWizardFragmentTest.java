/*
 * Tests the push tutorial that MainActivity shows when the page calls predictionSubmitted on the
 * "Android" JavaScript interface. The tutorial is a fragment tagged tag-push-tutorial whose view
 * sits in the web view wrapper and holds a ViewPager with next, done and skip controls. Finishing
 * it removes both the fragment and its view and stores PUSH_TUTORIAL_VIEWED in the default shared
 * preferences, after which the same call shows nothing. A Touch ID enable sheet that the page asks
 * for while the tutorial is open is held back until the tutorial is skipped.
 */
package ellevex.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import app.fingerprint.FingerprintController;
import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.AppSettings;
import ellevex.android.utils.JavaScriptInterface;

@RunWith(RobolectricTestRunner.class)
public class TutorialWizardFragmentTest {
    private static final String TAG = "tag-push-tutorial";
    private MainActivity activity;
    private FragmentManager fragments;
    private JavaScriptInterface js;

    @Before
    public void setUp() {
        FingerprintController.setInstance(null);
        AppConfig.setInstance(null);
        AppSettings.setInstance(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragments = activity.getSupportFragmentManager();
        // Taken from the web view's shadow so the tests can call the bridge methods exactly as the
        // page's script would.
        js = (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page reports a submitted prediction; returns the tutorial's view, if it shows. */
    private View tutorial() {
        js.predictionSubmitted();
        idle();
        Fragment fragment = fragments.findFragmentByTag(TAG);
        // Null when no tutorial fragment was added, which the last check of the paging test relies
        // on.
        return fragment == null ? null : fragment.getView();
    }

    @Test
    public void tutorialPagesThroughToDone() {
        View view = tutorial();
        // The tutorial's view is placed directly in the wrapper around the web view.
        assertSame(activity.webViewWrapper, view.getParent());
        View next = view.findViewById(R.id.next_arrow);
        View done = view.findViewById(R.id.text_done);
        ViewPager pager = view.findViewById(R.id.pager);
        // Done stays hidden until the last page is reached.
        assertEquals(View.GONE, done.getVisibility());
        next.performClick();
        next.performClick();
        // The third click lands on the last page, where the arrow is already hidden; the pager
        // staying at index 2 shows that a click there does not go past the end.
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        idle();
        assertNull(fragments.findFragmentByTag(TAG));
        assertNull(view.getParent());
        // Stored once done is pressed, so a later predictionSubmitted no longer shows the
        // tutorial.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PUSH_TUTORIAL_VIEWED", false));
        assertNull(tutorial());
    }

    @Test
    public void skipShowsTheTouchIdSheetThePageAskedFor() {
        ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(BiometricManager.class));
        // With the sensor able to authenticate, the open tutorial is the only thing that keeps the
        // sheet from showing below.
        sensor.setCanAuthenticate(true);
        View view = tutorial();
        js.showTouchIDEnablePrompt();
        idle();
        // The page's request arrives while the tutorial is open, so no sheet shows yet.
        assertNull(fragments.findFragmentByTag("tag-fingerprint-enable-fragment"));
        view.findViewById(R.id.text_skip).performClick();
        idle();
        assertNull(fragments.findFragmentByTag(TAG));
        // Skipping closes the tutorial and then shows the held sheet.
        assertNotNull(fragments.findFragmentByTag("tag-fingerprint-enable-fragment"));
    }
}
