/*
 * Renders a view into an ARGB_8888 bitmap, writes a bitmap to a PNG file under a directory, and
 * opens the system share chooser for an image file through a FileProvider content URI. The three
 * static methods keep no shared state. Their types line up, so the Bitmap from captureView can go
 * to saveBitmap, and the File it returns can go to shareImage.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.crashlytics.CrashlyticsLogger;
import ellevex.android.R;

public final class LocalStorageUtils {
    private static final String TAG = LocalStorageUtils.class.getSimpleName();

    /**
     * The view must already be laid out. A width or height of zero makes Bitmap.createBitmap throw
     * IllegalArgumentException, so calling this before layout fails.
     */
    public static final Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static final File saveBitmap(String path, String fileName, Bitmap bitmap) {
        File file = null;
        FileOutputStream stream = null;
        try {
            File basePath = new File(path);
            // mkdirs creates any missing parent directories too; its boolean result is not
            // checked, so a failure only shows up later as an IOException.
            if (!basePath.exists()) {
                basePath.mkdirs();
            }
            file = new File(basePath, fileName);
            AppLog.logDebug(TAG, "°°Trying to save file " + file + " into local storage");

            // An existing file with the same name is returned untouched, so saving a new bitmap
            // under an old name keeps the old image.
            if (!file.exists()) {
                if (file.createNewFile()) {
                    file.getAbsolutePath();
                }

                stream = new FileOutputStream(file);
                // PNG is lossless, so the encoder ignores the quality value of 95.
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                stream.flush();
            } else {
                AppLog.logDebug(TAG, "°°File " + fileName + " already exists in local storage");
                file.getAbsolutePath();
            }
        } catch (IOException exc) {
            AppLog.logError(TAG, "°°Can't save bitmap " + fileName + " into local storage", exc);
            CrashlyticsLogger.Companion.getInstance().logException(exc);
        } finally {
            // The stream is only non-null when the file was opened for writing, so the
            // existing-file branch skips closing.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.logError(TAG, "°°Can't close FileOutputStream", e);
                }
            }
        }

        return file;
    }

    public static final void shareImage(Context context, String message, File file, String dialogTitle) {
        Uri imgUri = null;
        // A null file leaves imgUri null, and the share still starts with a null EXTRA_STREAM and
        // any text.
        if (file != null) {
            // FileProvider throws IllegalArgumentException if this authority does not match a
            // provider declared in the manifest, or if the file lies outside its configured paths.
            String authority = context.getString(R.string.file_provider_authority);
            imgUri = FileProvider.getUriForFile(context, authority, file);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_betslip));

        boolean isMessageEmpty = message == null || message.length() == 0;
        if (!isMessageEmpty) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareIntent.setType("image/*");
        // This flag lets the receiving app read the content URI without holding storage permission
        // itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, dialogTitle));
    }

    private LocalStorageUtils() { }
}
