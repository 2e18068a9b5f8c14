/*
 * Static helpers that find app-private directories through a Context: the internal files
 * directory, a download folder inside it, and the external app-specific folders for a given type,
 * downloads or pictures.
 */
package ellevex.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class AppDirectories {
    public static final File getDownloadDir(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(getInternalFilesDir(context).getAbsolutePath() + "/download");
    }

    public static final File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    public static final File getInternalFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getExternalFilesDir$default(Context context, String str, int i, Object obj) {
        // Bit 2 of the mask means type was left out, so it becomes null and the root external
        // files directory is returned.
        if ((i & 2) != 0) {
            str = null;
        }
        return getExternalFilesDir(context, str);
    }

    public static final File getExternalDownloadsDir(Context context) {
        return getExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS);
    }

    public static final File getExternalPicturesDir(Context context) {
        return getExternalFilesDir(context, Environment.DIRECTORY_PICTURES);
    }
}
