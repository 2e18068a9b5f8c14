/*
 * Background IntentService that fetches one splash image from Firebase Storage, decodes it, saves
 * it under the app's files directory and stores the saved path in default shared preferences,
 * keyed by file name. onCreate sets up the storage and preference handles that onHandleIntent and
 * the callbacks use later. The download ends asynchronously, in the success callback or in
 * DownloadFailureListener. A successful download is reported as an analytics event that carries
 * the saved path.
 */
package ellevex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsEvents;
import app.crashlytics.CrashlyticsLogger;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.LocalStorageUtils;
import ellevex.android.utils.ScreenUtils;

public final class SplashScreensLoaderService extends IntentService {
    private static final String TAG;
    private FirebaseStorage firebaseStorage;
    private SharedPreferences sharedPreferences;

    public SplashScreensLoaderService() {
        // IntentService uses this name for its worker thread; TAG holds the class's simple name.
        super(TAG);
    }

    /**
     * Public so that the anonymous callback and DownloadFailureListener can log under the same
     * tag.
     */
    public static final String getTAG() {
        return TAG;
    }

    private final void downloadImage(final String fileName) {
        // The density bucket becomes a folder segment, so the remote path is base/bucket/fileName
        // and the image matches this screen's density.
        String densityBucket = ScreenUtils.INSTANCE.getDensityBucket(this);
        StorageReference fileReference = this.firebaseStorage.getReferenceFromUrl("gs://acmebet-storage.example/images/acmebet/android").child(densityBucket).child(fileName);
        // Long.MAX_VALUE removes the size cap, so the whole file arrives in memory as one byte
        // array.
        fileReference.getBytes(Long.MAX_VALUE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public final void onSuccess(byte[] bytes) {
                // Any exception from decoding or saving is caught and sent to Crashlytics, so it
                // does not escape the success callback.
                try {
                    AppLog.logDebug(SplashScreensLoaderService.getTAG(),
                            "°°File " + fileName + " successfully downloaded from firebase file storage.");
                    Bitmap bitmap = DeviceUtils.INSTANCE.decodeBitmap(bytes);
                    File filesDir = SplashScreensLoaderService.this.getFilesDir();
                    File file = LocalStorageUtils.saveBitmap(filesDir.getAbsolutePath() + "/acmebet", fileName, bitmap);
                    String absolutePath;
                    if (file != null) {
                        absolutePath = file.getAbsolutePath();
                    } else {
                        absolutePath = null;
                    }
                    // A path is stored only when the bitmap was saved; if saving failed, no
                    // preference is written, but the analytics event below still fires with the
                    // text "null".
                    if (absolutePath != null) {
                        SplashScreensLoaderService.access$savePath(SplashScreensLoaderService.this, fileName, absolutePath);
                    }
                    Map<String, String> properties = new HashMap<>();
                    properties.put("filePath", absolutePath == null ? "null" : absolutePath);
                    AnalyticsEvents.Companion.getInstance().trackEvent("splash_image_downloaded", properties);
                } catch (Exception e) {
                    CrashlyticsLogger.Companion.getInstance().logException(e);
                    AppLog.logInfo(SplashScreensLoaderService.getTAG(), "Exception: " + e);
                }
            }
        }).addOnFailureListener(new DownloadFailureListener(fileName));
    }

    private final void savePath(String fileName, String path) {
        AppLog.logDebug(TAG, "°°Saving filename[" + fileName + "], path[" + path + "] into shared preferences");
        // apply writes in the background. For example, the key "Sports_v1.png" maps to the file's
        // absolute path under files/acmebet.
        this.sharedPreferences.edit().putString(fileName, path).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.firebaseStorage = FirebaseStorage.getInstance();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.logDebug(TAG, "Trying to load extra splash screens from firebase file storage");
        downloadImage("Sports_v1.png");
    }

    /**
     * Static bridge that lets the anonymous success callback reach the private savePath.
     */
    public static final void access$savePath(SplashScreensLoaderService service, String fileName, String path) {
        service.savePath(fileName, path);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
        TAG = SplashScreensLoaderService.class.getSimpleName();
    }
}
