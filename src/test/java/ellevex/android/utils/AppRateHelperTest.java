/*
 * Drives MainActivity's rate dialog through its alert buttons and checks the outcome in
 * AppSettings. Liking opens the store listing with the market scheme, or the web listing when only
 * a browser can take the link; both mark the app as rated. Disliking counts a decline and opens a
 * follow-up dialog, and confirming that dialog hides the rate banner. setUp clears the singletons
 * so each test starts from fresh config and settings.
 */
package ellevex.android.utils;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.fingerprint.FingerprintController;
import ellevex.android.R;
import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppRateHelperTest {
    private MainActivity activity;
    private AppSettings settings;

    @Before
    public void setUp() {
        // The singletons are cleared before the activity is built, so the activity and the test
        // share the same fresh instances. The review-dialog flag is turned off before setup runs.
        FingerprintController.setInstance(null);
        AppConfig.setInstance(null);
        AppSettings.setInstance(null);
        AppConfig.Companion.getInstance().setShowApplicationReviewDialog(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = AppSettings.Companion.getInstance(activity);
    }

    private static void click(int button) {
        // Clicks a button on the most recent dialog, then idles the main looper so that the work
        // the click posts, such as opening the next dialog, runs before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two positive clicks: one on the rate dialog and one on the dialog that follows it. The URI
     * of the activity they start is returned.
     */
    private String like() {
        activity.showRateDialog();
        click(BUTTON_POSITIVE);
        click(BUTTON_POSITIVE);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void likeOpensStoreListingElseWebListing() {
        // By default Robolectric lets any intent start, so the market-scheme link succeeds on the
        // first try.
        assertEquals("market://details?id=ellevex.android", like());
        assertTrue(settings.isAppRated());

        settings.setAppRated(false);
        String web = "http://play.google.com/store/apps/details?id=ellevex.android";
        // checkActivities(true) makes a start fail when nothing resolves the intent. Only the web
        // listing has a registered browser, so the market link now fails and the web link is the
        // one started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, like());
        assertTrue(settings.isAppRated());
    }

    @Test
    public void dislikeFollowUpHidesBannerAndCountsDecline() {
        activity.showRateDialog();
        click(BUTTON_NEGATIVE);
        // The dislike count rises as soon as the negative button is clicked, before the follow-up
        // dialog is answered.
        assertEquals(1, settings.getDislikeCount());
        assertEquals(activity.getString(R.string.b6_app_rate_dislike_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.rateBanner).getVisibility());
    }
}
