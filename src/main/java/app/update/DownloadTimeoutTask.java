package app.update;

import g.u.d.Intrinsics;

import java.util.TimerTask;

/**
 *  A timer task which cancels the download after a timeout period.
 */
public final class DownloadTimeoutTask extends TimerTask {

    private final ApkDownloadTask downloadTask;

    @Override
    public void run() {
        this.downloadTask.cancel(false);
    }

    public DownloadTimeoutTask(ApkDownloadTask downloadTask) {
        super();
        Intrinsics.b(downloadTask, "downloadTask");
        this.downloadTask = downloadTask;
    }
}
