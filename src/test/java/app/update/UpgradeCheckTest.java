/*
 * Drives the upgrade check as MainActivity's start triggers it. Each test writes a remote config
 * JSON to a temporary file and points the config fetch at it through a system property. It then
 * launches the activity, idles the main looper and inspects the resulting dialog. The main path
 * continues through the storage permission request, a download from a local server and the
 * installer intent. Other tests cover forced upgrades, the version and minimum SDK gates, and the
 * one-time success message after a failed fetch.
 */
package app.update;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppDirectories;
import ellevex.android.views.DownloadProgressDialog;

/** Remote config reaching the upgrade check, as MainActivity's start fetches it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    /**
     * A fresh folder per test, so each start reads only its own config file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // With this package installed the activity sees Play services, so it takes the path that
        // fetches remote config.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        // Downloads are queued and never run, unless a test runs them itself.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
    }

    /** Starts the app with this remote config (null: the fetch fails). */
    private MainActivity start(String json) throws Exception {
        File f = tmp.newFile();
        // Deleting the file leaves a URL that cannot be read, which is how a failed fetch is
        // produced.
        if (json != null) Files.writeString(f.toPath(), json); else f.delete();
        System.setProperty("firebase.remoteconfig.url", f.toURI().toString());
        // After this reset, getLatestAlertDialog returns only a dialog from this start, or null.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the fetch result, and any dialog it triggers, be delivered before the caller
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsOncePermittedAndInstalls() throws Exception {
        byte[] apk = "apk-bytes;".repeat(2000).getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the whole APK with its exact length in one write.
        server.createContext("/app.apk", x -> { x.sendResponseHeaders(200, apk.length); x.getResponseBody().write(apk); x.close(); });
        server.start();
        // Points the download at this local server.
        System.setProperty("apk.download.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        // With messages for 'de' and 'en', the dialog is expected to show 'New', the one matching
        // the English locale the test runs under.
        MainActivity a = start("{version_number:420101,min_sdk_version:21,msg_upgrade_dialog:[{locale:'de',message:'Neu'},{locale:'en',message:'New'}]}");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New", message(d));
        // The negative button stays visible because force_upgrade is not set here.
        assertEquals(View.VISIBLE, d.getButton(BUTTON_NEGATIVE).getVisibility());
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog first asks for storage permission; 1005 is the request code that
        // the answers below must carry.
        assertEquals(1005, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial (-1) must not start the download.
        a.onRequestPermissionsResult(1005, storage, new int[]{-1});
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        // Only from here on do downloads run inline, so the granted answer's download runs at once
        // and its completion arrives on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears earlier starts so the next started activity read is the installer's.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(1005, storage, new int[]{0});
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
        // The progress reaches 100, and the dialog closes once the post-execute step has run.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The installer gets the downloaded APK through the FileProvider; the update is remembered.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(a.getString(R.string.file_provider_authority), install.getData().getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        // The flag stored here is what the last test turns into a one-time message.
        assertTrue(a.getSharedPreferences("updateSuccess", 0).getBoolean("updateSuccess", false));
        // Exactly one activity was started by the download.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onPaused();
        // After a normal update, pausing hides the splash; in the forced case it stays visible.
        assertEquals(View.GONE, a.splashScreen.getVisibility());
    }

    @Test
    public void forcedUpgradeKeepsSplashAndItsButtonInstallsOrDownloads() throws Exception {
        // With force_upgrade set and only a German message, the dialog falls back to the app's
        // update_message string, shows no negative button and cannot be cancelled.
        MainActivity a = start("{version_number:420101,min_sdk_version:21,force_upgrade:true,msg_upgrade_dialog:[{locale:'de',message:'Neu'}]}");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.update_message), message(d));
        assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        // Pausing shows the splash with an upgrade button instead of hiding it.
        a.onPaused();
        View button = a.splashScreen.findViewById(R.id.button_upgrade_required);
        assertEquals(View.VISIBLE, a.splashScreen.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // An APK already downloaded is installed; else it is downloaded.
        File apk = new File(AppDirectories.getDownloadDir(a), "example-app.apk");
        // An empty file at the download path is enough for the button to take the install branch
        // rather than download.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        button.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        apk.delete();
        // With the file gone, the same button starts a download, shown by its progress dialog; the
        // no-op executor from setUp keeps the download from running.
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
    }

    @Test
    public void noUpdateForSameVersionOrHigherMinSdk() throws Exception {
        // 420100 gives no offer, while 420101 is offered only if min_sdk_version admits this SDK;
        // 99 does not.
        start("{version_number:420100,min_sdk_version:21}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start("{version_number:420101,min_sdk_version:99}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedFetchGivesDefaultsAndUpdateSuccessIsShownOnce() throws Exception {
        // This first start only supplies an activity whose preferences are used to plant the
        // success flag.
        MainActivity a = start("{}");
        a.getSharedPreferences("updateSuccess", 0).edit().putBoolean("updateSuccess", true).commit();
        // Even with a failed fetch the check runs on defaults, and the stored flag produces the
        // download_success message.
        start(null);
        assertEquals(a.getString(R.string.download_success), message(ShadowAlertDialog.getLatestAlertDialog()));
        start(null);
        // A second start shows nothing, so showing the message once uses the flag up.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
