/*
 * Drives MainActivity's star-rating dialog under Robolectric. The dialog opens either when the web
 * view finishes a #editor/delivered page after the app review setting is filled, or through
 * showRateDialog directly. The helpers find the dialog through the RateDialogFragment tagged
 * tag-rate-dialog, set the stars, click a button, then read the newest event from
 * Analytics.getTrackedEvents. Every step that posts work is followed by idling the main looper
 * before anything is asserted. The tests cover the disabled positive button, event names with the
 * star value as a string, the low-rating follow-up and the rating kept over recreation.
 */
package ellevex.android.views;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Pair;
import android.widget.RatingBar;

import com.microsoft.appcenter.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import app.fingerprint.FingerprintController;
import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Clears the instances these classes hold, so settings such as the rated flag written by
        // one test are not seen by the next.
        FingerprintController.setInstance(null);
        AppConfig.setInstance(null);
        AppSettings.setInstance(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs the work queued on the main thread, such as fragment transactions and the results
        // of clicks, which Robolectric's paused looper leaves pending until idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog starDialog() {
        idle();
        // Fails with a NullPointerException when no fragment has the tag, that is, when the dialog
        // was never shown.
        return (AlertDialog) ((RateDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag-rate-dialog")).getDialog();
    }

    private static RatingBar stars(AlertDialog dialog) {
        return dialog.findViewById(R.id.rating_bar);
    }

    private static void answer(AlertDialog dialog, float rating, int button) {
        // Stars are set before the click because the positive button starts out disabled; idling
        // afterwards lets the dismissal and any follow-up dialog happen.
        stars(dialog).setRating(rating);
        dialog.getButton(button).performClick();
        idle();
    }

    private static Pair<String, Map<String, String>> lastEvent() {
        List<Pair<String, Map<String, String>>> events = Analytics.getTrackedEvents();
        // Throws if nothing has been tracked yet, which the calling test reports as a failure.
        return events.get(events.size() - 1);
    }

    @Test
    public void placedBetOpensStarDialogAndLowRatingGoesToFollowUp() {
        // Set before the page load so that onPageFinished finds the review setting and opens the
        // star dialog.
        AppConfig.Companion.getInstance().setAppReviewCsv("1");
        activity.webViewClient.onPageFinished(activity.webView, "https://example.com/#editor/delivered");
        AlertDialog dialog = starDialog();
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        answer(dialog, 2, BUTTON_POSITIVE);
        assertEquals("app_review_rating", lastEvent().first);
        // Stars are reported in the float's string form, so a rating of 2 arrives as "2.0".
        assertEquals("2.0", lastEvent().second.get("star"));
        // A low rating still marks the app as rated and replaces the star dialog with the dislike
        // follow-up.
        assertTrue(AppSettings.Companion.getInstance(activity).isAppRated());
        assertFalse(activity.isRateDialogShowing());
        assertEquals(activity.getString(R.string.b6_app_rate_dislike_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void highRatingStaysCancelIsTrackedRatingSurvivesRecreate() {
        activity.showRateDialog();
        AlertDialog dialog = starDialog();
        answer(dialog, 5, BUTTON_POSITIVE);
        assertEquals("5.0", lastEvent().second.get("star"));
        // A high rating opens no follow-up: the newest dialog is still the star dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        activity.showRateDialog();
        answer(starDialog(), 3, BUTTON_NEGATIVE);
        // Cancelling records its own event name, yet the event still carries the chosen stars.
        assertEquals("app_review_cancel", lastEvent().first);
        assertEquals("3.0", lastEvent().second.get("star"));
        assertFalse(activity.isRateDialogShowing());

        activity.showRateDialog();
        stars(starDialog()).setRating(4);
        // Recreate destroys the activity, so the field is pointed at the new instance; the
        // restored fragment's dialog must still show four stars.
        activity = controller.recreate().get();
        assertEquals(4f, stars(starDialog()).getRating(), 0f);
    }
}
