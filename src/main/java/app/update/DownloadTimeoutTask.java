/*
 * Cancels an ApkDownloadTask when a Timer fires this task after its delay.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

import java.util.TimerTask;

/**
 *  A timer task which cancels the download after a timeout period.
 */
public final class DownloadTimeoutTask extends TimerTask {

    private final ApkDownloadTask downloadTask;

    @Override
    public void run() {
        // cancel(false) does not interrupt a running doInBackground. Under AsyncTask rules,
        // onCancelled then runs instead of onPostExecute.
        this.downloadTask.cancel(false);
    }

    public DownloadTimeoutTask(ApkDownloadTask downloadTask) {
        super();
        Intrinsics.checkNotNullParameter(downloadTask, "downloadTask");
        this.downloadTask = downloadTask;
    }
}
