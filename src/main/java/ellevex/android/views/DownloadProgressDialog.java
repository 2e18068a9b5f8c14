/*
 * A determinate horizontal bar capped at 100, so a value passed to setProgress reads directly as a
 * whole percentage; the message comes from the download_progress string.
 */
package ellevex.android.views;

import android.app.ProgressDialog;
import android.content.Context;

import ellevex.android.R;

/**
 * Progress of the update download, from 0 to 100 percent.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setMessage(context.getText(R.string.download_progress));
        setProgressStyle(STYLE_HORIZONTAL);
        setIndeterminate(false);
        setMax(100);
    }
}
