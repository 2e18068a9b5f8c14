/*
 * Failure callback for a storage byte download: it logs the file name at info level under the
 * splash loader's tag and reports the exception to Crashlytics.
 */
package ellevex.android.service;

import com.google.android.gms.tasks.OnFailureListener;

import app.crashlytics.CrashlyticsLogger;
import ellevex.android.utils.AppLog;

final class DownloadFailureListener implements OnFailureListener {
    final String fileName;

    DownloadFailureListener(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public final void onFailure(Exception e) {
        AppLog.logInfo(SplashScreensLoaderService.getTAG(), "°°Can't download file " + this.fileName + " from firebase file storage.");
        CrashlyticsLogger.Companion.getInstance().logException(e);
    }
}
