/*
 * Checks the splash-image loader service under Robolectric. Each test places a PNG, or none, under
 * a temporary folder named by the firebase.storage.dir system property. It then builds
 * MainActivity so that it starts the service, and runs the recorded intent by hand. Finally it
 * reads the stored file path from default shared preferences. The tests cover the saved path and
 * its analytics event, the choice of folder by screen density, and the logged exception when no
 * image exists.
 */
package ellevex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.microsoft.appcenter.analytics.Analytics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensLoaderServiceTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * A fresh folder for every test, so an image written by one test is never found by another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each test so that storage reads resolve under this test's own folder rather
        // than an earlier one.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    private void putImage(String density) throws Exception {
        // Only the density segment varies: "xxhdpi" gives .../android/xxhdpi/Sports_v1.png. mkdirs
        // is needed because Files.write does not create missing parent folders.
        File image = new File(storage.getRoot(), "acmebet-storage.example/images/acmebet/android/" + density + "/Sports_v1.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), PNG);
    }

    /** Starts the app, then runs the service with the intent that MainActivity started it with. */
    private String runService() {
        // create() is enough for MainActivity to start the service. The shadow application records
        // that start instead of running it.
        Robolectric.buildActivity(MainActivity.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SplashScreensLoaderService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the load has finished when it
        // returns. The main looper is then idled so anything the service posted runs before the
        // preference is read.
        Robolectric.buildService(SplashScreensLoaderService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // The path is stored under the image's file name as key. Null means nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("Sports_v1.png", null);
    }

    @Test
    public void imageDownloadedSavedAndPathStored() throws Exception {
        putImage("mdpi");
        String path = runService();
        // Whatever density folder the image came from, it is saved under the app's files directory
        // in an acmebet subfolder.
        assertEquals(new File(app.getFilesDir(), "acmebet/Sports_v1.png").getAbsolutePath(), path);
        assertTrue(new File(path).length() > 0);
        List<Pair<String, Map<String, String>>> events = Analytics.getTrackedEvents();
        // Only the last tracked event is checked, because starting the activity may track others
        // first.
        Pair<String, Map<String, String>> last = events.get(events.size() - 1);
        assertEquals("splash_image_downloaded", last.first);
        assertEquals(path, last.second.get("filePath"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void imageOfScreenDensityFetched() throws Exception {
        // The xxhdpi qualifier sets the screen density, and the image exists only in that
        // density's folder, so a real file proves the service picked the matching folder.
        putImage("xxhdpi");
        assertTrue(new File(runService()).isFile());
    }

    @Test
    public void missingImageLogged() {
        // No image was placed, so no path is stored, and the last exception recorded by
        // Crashlytics must be a FileNotFoundException.
        assertNull(runService());
        List<Throwable> logged = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        assertTrue(logged.get(logged.size() - 1) instanceof FileNotFoundException);
    }
}
