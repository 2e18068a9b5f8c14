/*
 * Runs an APK install as an AsyncTask in three steps. onPreExecute starts the "install_task"
 * timer. doInBackground moves the given file into the external downloads directory under a fresh
 * temporary name and opens the system package installer on it. onPostExecute stops the timer,
 * which sends the measured interval through AnalyticsEvents, and records the Boolean result in the
 * "updateSuccess" preferences; UpgradeCheck.checkForUpdate later reads that flag to show a success
 * message once.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.analytics.AnalyticsEvents;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.lang.ref.WeakReference;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppDirectories;

/**
 *  Copies the downloaded APK to a temporary file and starts the package installer for it.
 *  The outcome is stored in the "updateSuccess" preferences.
 */
public final class ApkInstallTask extends AsyncTask {

    static {
        new Companion(null);
    }

    private final Context context;

    /**
     * Launching the installer and storing the result both go through this weak reference, and both
     * skip their work when it has been cleared.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Copies with overwrite enabled and then deletes the source, so the file is moved; if the copy
     * throws, the source is not deleted.
     */
    private final void copyFile(File from, File to) {
        FilesKt.copyTo(from, to, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
        from.delete();
    }

    /**
     * From Android 7 (API 24) the installer needs a FileProvider content URI with a read grant,
     * because file URIs cannot be shared there; older versions use a plain file URI. Returns true
     * whenever it finishes, including when the context was already gone and nothing was launched.
     */
    private final boolean launchInstaller(File apkPath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Context context = this.contextRef.get();
        if(context != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), apkPath);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(apkPath);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }

            // With MainActivity the installer is started for result with request code 257; any
            // other context starts it with a plain startActivity.
            if(context instanceof MainActivity) {
                ((MainActivity)context).startActivityForResult(intent, 257);
            } else {
                context.startActivity(intent);
            }
        }

        return true;
    }

    /**
     * Only params[0] is used, and an empty array throws ArrayIndexOutOfBoundsException. The
     * temporary name embeds the current time, for example "app123456.tmp", so each run writes a
     * new file.
     */
    protected Boolean doInBackground(File... params) {
        Intrinsics.checkNotNullParameter(params, "params");
        File tmpDir = AppDirectories.getExternalDownloadsDir(this.context);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("app");
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append(".tmp");
        File tmpPath = new File(tmpDir, stringBuilder.toString());
        this.copyFile(params[0], tmpPath);
        return this.launchInstaller(tmpPath);
    }

    /**
     * Stopping the timer here means the reported interval runs from onPreExecute to the end of the
     * task. The flag is written with apply, so it is saved asynchronously.
     */
    protected void onInstallFinished(boolean success) {
        super.onPostExecute(success);
        AnalyticsEvents.Companion.getInstance().finishEvent("install_task");
        Context context = this.contextRef.get();
        if(context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("updateSuccess", Context.MODE_PRIVATE).edit();
            editor.putBoolean("updateSuccess", success);
            editor.apply();
        }

    }

    /**
     * Copies the untyped array into a File[] before delegating; an element that is not a File
     * makes Arrays.copyOf throw ArrayStoreException.
     */
    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, File[].class));
    }

    @Override
    public void onPostExecute(Object result) {
        // Unboxes the Boolean returned by doInBackground; that value becomes the stored
        // "updateSuccess" flag.
        this.onInstallFinished(((Boolean)result).booleanValue());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AnalyticsEvents.Companion.getInstance().startTimer("install_task");
    }

    public ApkInstallTask(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.contextRef = new WeakReference<>(this.context);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
