/*
 * Exercises the customer card dialog that the page opens through the bridge's showCustomerCards
 * call. start() clears CustomerCard's static dialog and writes a remote config file carrying the
 * pkpass URL. It points the firebase.remoteconfig.url system property at that file, registers a
 * com.google.android.gms package and creates MainActivity. scan() presses add card, checks that a
 * barcode scan was started for result with the integrator's request code, and returns the text to
 * the activity as a successful result. The tests follow the QR image, customer id and pkpass link,
 * a rejected barcode, and the done and delete flows, where deletion waits on a confirmation
 * dialog.
 */
package j.a.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.core.scanner.barcode.integration.android.embedded.intent.client.BarcodeScanIntegrator;
import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.JavaScriptInterface;

@RunWith(RobolectricTestRunner.class)
public class CustomerCardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private JavaScriptInterface bridge;

    /** Starts the app with a fetched pkpass URL and opens the card from the page. */
    private void start(String pkpassUrl) throws Exception {
        // The dialog lives in a static field that outlives each test's activity; clearing it keeps
        // an earlier test's dialog out of this one.
        ReflectionHelpers.setStaticField(CustomerCard.class, "cardDialog", null);
        File config = tmp.newFile("config.json");
        Files.writeString(config.toPath(), new JSONObject().put("url_pk_pass_generation", pkpassUrl).toString());
        System.setProperty("firebase.remoteconfig.url", config.toURI().toString());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        bridge = (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
        bridge.showCustomerCards();
    }

    /** Taps "add card" and hands the scanner's answer back to the activity; returns the card dialog. */
    private Dialog scan(String text) {
        ShadowDialog.getLatestDialog().findViewById(R.id.add_card_button).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The result below is delivered with this request's intent, so the request must carry the
        // scanner's code.
        assertEquals(BarcodeScanIntegrator.REQUEST_CODE, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(BarcodeScanIntegrator.EXTRA_RESULT, text));
        return ShadowDialog.getLatestDialog();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCardShownWithCustomerIdAndPkpass() throws Exception {
        start("https://pass.example/card");
        // This value is accepted, while the one in the invalid test differs only in having nine
        // characters before the space instead of ten.
        Dialog card = scan("A123456789 B1C2D");
        assertNotNull(((ImageView) card.findViewById(R.id.qr_img)).getDrawable());
        // Showing a card makes the activity ask the page for the login name by loading a
        // javascript: URL; the page's answer comes back through AppGlobalUsername.
        assertEquals("javascript: login.sendLoginNameToApp()", shadowOf(activity.webView).getLastLoadedUrl());

        bridge.AppGlobalUsername("uuid-7");
        assertEquals("uuid-7", ((TextView) card.findViewById(R.id.customer_id)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.customer_id_container).getVisibility());
        card.findViewById(R.id.pkpass_button).performClick();
        // The link is the configured URL with uuid and the percent-encoded barcode appended, the
        // space becoming %20.
        assertEquals("https://pass.example/card?uuid=uuid-7&barcode=A123456789%20B1C2D",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void invalidBarcodeToastedAndNotSaved() throws Exception {
        // An empty pkpass URL is enough here, since no link is opened.
        start("");
        Dialog dialog = scan("A12345678 B1C2D");
        // The rejected value is reported by a toast, and the latest dialog still has no QR image.
        assertEquals(activity.getString(R.string.customer_card_invalid_barcode), ShadowToast.getTextOfLatestToast());
        assertNull(dialog.findViewById(R.id.qr_img));
        // A second scan from the same dialog, this time with nineteen digits, is accepted.
        assertNotNull(scan("1234567890123456789").findViewById(R.id.qr_img));
    }

    @Test
    public void doneClosesAndRemoveNeedsConfirmation() throws Exception {
        start("");
        Dialog card = scan("12345678901234567890");
        card.findViewById(R.id.done_button).performClick();
        assertFalse(card.isShowing());

        // Reopening after done shows the saved card straight away, without scanning again.
        bridge.showCustomerCards();
        card = ShadowDialog.getLatestDialog();
        bridge.AppGlobalUsername("uuid-7");
        assertEquals(View.VISIBLE, card.findViewById(R.id.customer_id_container).getVisibility());
        // With an empty pkpass URL the link button stays hidden even once the customer id is
        // known.
        assertEquals(View.GONE, card.findViewById(R.id.pkpass_button).getVisibility());

        card.findViewById(R.id.delete_button).performClick();
        // Declining the confirmation keeps the card.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(card.findViewById(R.id.qr_img));
        card.findViewById(R.id.delete_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming turns the open dialog back to its add-card state, and reopening shows the
        // same, so the card is no longer saved.
        assertNotNull(card.findViewById(R.id.add_card_button));
        bridge.showCustomerCards();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_card_button));
    }
}
