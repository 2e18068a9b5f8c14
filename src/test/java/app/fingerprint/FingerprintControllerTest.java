/*
 * Drives FingerprintController through MainActivity's JavaScript bridge under Robolectric and
 * checks what reaches the page. setUp resets the singletons, makes the biometric sensor report
 * ready and starts the activity. record then swaps the activity's WebView for one that captures
 * each javascript: URL into calls with the fingerprintLogin prefix removed, so the assertions
 * compare plain page calls. Prompt outcomes are driven through ShadowBiometricPrompt, and idle
 * drains the main looper so posted work runs before each check.
 */
package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.biometric.BiometricPrompt;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.AppSettings;
import ellevex.android.utils.JavaScriptInterface;

@RunWith(RobolectricTestRunner.class)
public class FingerprintControllerTest {
    private static final String EMAIL = "ann@example.com";
    private static final String ENABLE_TAG = "tag-fingerprint-enable-fragment";
    /**
     * Page calls in order; login and enableSheet clear it before each request.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JavaScriptInterface js;

    @Before
    public void setUp() {
        FingerprintController.setInstance(null);
        AppConfig.setInstance(null);
        AppSettings.setInstance(null);
        // The sensor must report ready before the activity starts.
        sensor(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        record();
    }

    private void record() {
        activity = controller.get();
        // The bridge is found under the name MainActivity registers it with.
        js = (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
        // Marks the page as loaded, as a full progress report does, before any request is made.
        activity.onLoadProgress(100);
        // records the page calls, which the app makes as javascript: loads
        activity.webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                calls.add(url.replace("javascript: fingerprintLogin.", ""));
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sensor(boolean ready) {
        ShadowBiometricManager manager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(ready);
    }

    /** The page asks for touch-ID login; returns the prompt then running, if any. */
    private android.hardware.biometrics.BiometricPrompt login() {
        calls.clear();
        // The email goes in as a JSON string literal, and the prompt subtitle shows it without
        // quotes.
        js.showTouchIDLogin("\"" + EMAIL + "\"");
        idle();
        return ShadowBiometricPrompt.getCurrentPrompt();
    }

    private void error(int code) {
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(code, "error");
        idle();
    }

    private View enableSheet() {
        calls.clear();
        js.showTouchIDEnablePrompt();
        idle();
        // getView is called without a null check, so a missing sheet fails the test here.
        return activity.getSupportFragmentManager().findFragmentByTag(ENABLE_TAG).getView();
    }

    @Test
    public void touchIdLoginReachesPage() {
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change comes first; the checks after it use the activity and bridge
        // captured in setUp.
        controller.configurationChange(rotated);
        assertTrue(js.isTouchIDSetup());
        assertTrue(js.isTouchIDEnabled());
        assertEquals(EMAIL, login().getSubtitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // Success sends exactly one page call and leaves no auth fragment behind.
        assertEquals(List.of("onTouchAuthSuccess()"), calls);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag-fingerprint-auth-fragment"));
    }

    @Test
    public void promptOutcomesReachPage() {
        // user cancel, the negative button and a prompt the system dropped reach the page as a cancel
        for (Runnable outcome : new Runnable[] {
                () -> error(BiometricPrompt.ERROR_USER_CANCELED),
                () -> error(BiometricPrompt.ERROR_NEGATIVE_BUTTON),
                () -> { ShadowBiometricPrompt.cancelCurrentSession(); idle(); }}) {
            login();
            outcome.run();
            assertEquals(List.of("onTouchAuthCancel()"), calls);
        }
        // a failed match keeps the prompt; a second request meanwhile starts no other one
        android.hardware.biometrics.BiometricPrompt prompt = login();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        // The same prompt object comes back, and the repeated request sends nothing to the page.
        assertSame(prompt, login());
        assertEquals(List.of(), calls);
        error(BiometricPrompt.ERROR_LOCKOUT);
        // Lockout reports touch ID as unavailable first, then the error.
        assertEquals(List.of("setTouchIDAvailable(false)", "onTouchAuthError()"), calls);
        // after an error no prompt starts, until a request finds the services not ready
        assertNull(login());
        assertEquals(List.of(), calls);
        // With the sensor not ready, the request fails at once with those same two calls; once the
        // sensor is back, a request starts a prompt again.
        sensor(false);
        assertNull(login());
        assertEquals(List.of("setTouchIDAvailable(false)", "onTouchAuthError()"), calls);
        sensor(true);
        login();
        error(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT);
        // A timeout keeps touch ID available and still reports the error.
        assertEquals(List.of("setTouchIDAvailable(true)", "onTouchAuthError()"), calls);
    }

    @Test
    public void requestsWaitForFlagAndUnlock() {
        AppConfig.Companion.getInstance().setFingerprintEnabled(false);
        assertNull(login());
        // The tutorial is marked viewed, so the missing sheet is down to the disabled flag.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PUSH_TUTORIAL_VIEWED", true).apply();
        js.showTouchIDEnablePrompt();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ENABLE_TAG));
        AppConfig.Companion.getInstance().setFingerprintEnabled(true);

        Context app = RuntimeEnvironment.getApplication();
        // Screen off reaches the receiver MainActivity registered and holds the request back; user
        // present then starts the held prompt with the email.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(login());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(EMAIL, ShadowBiometricPrompt.getCurrentPrompt().getSubtitle());
        calls.clear();
        // Pausing and resuming goes through MainActivity.onResume, which reaches the page as
        // onAppInForeground().
        controller.pause().resume();
        assertEquals(List.of("onAppInForeground()"), calls);
    }

    @Test
    public void enableSheetEnableContinueAndNotNow() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PUSH_TUTORIAL_VIEWED", true).apply();
        View sheet = enableSheet();
        sheet.findViewById(R.id.btn_enable_fingerprint).performClick();
        // Enabling stores fingerprint_enabled in firebase_preferences, the key
        // AppSettings.setFingerprintEnabled writes, and relabels the secondary button as Continue.
        assertTrue(activity.getSharedPreferences("firebase_preferences", 0).getBoolean("fingerprint_enabled", false));
        Button secondary = sheet.findViewById(R.id.secondary_button);
        assertEquals(activity.getString(R.string.text_continue), secondary.getText().toString());
        secondary.performClick();
        idle();
        assertEquals(List.of("onTouchAuthEnable()", "onTouchAuthContinue()"), calls);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ENABLE_TAG));

        // Without enabling, the secondary button dismisses the sheet with a single page call.
        enableSheet().findViewById(R.id.secondary_button).performClick();
        idle();
        assertEquals(List.of("onTouchAuthDismiss()"), calls);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ENABLE_TAG));
    }

    @Test
    public void recreatedActivityTakesOverTheSheetAndPageCalls() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PUSH_TUTORIAL_VIEWED", true).apply();
        // After recreation, record rebinds the activity, the bridge and the recorder, so the sheet
        // and its page call come from the new instance.
        controller.recreate();
        record();
        enableSheet().findViewById(R.id.secondary_button).performClick();
        idle();
        assertEquals(List.of("onTouchAuthDismiss()"), calls);
    }
}
