/*
 * Checks the WRITE_EXTERNAL_STORAGE runtime permission for an activity and requests it when it is
 * missing, showing a rationale dialog when the system asks for one. The singleton INSTANCE exposes
 * the single method. Requests use code 1005, so the activity's permission-result callback must
 * match that code to learn the outcome.
 */
package ellevex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ellevex.android.R;

public final class PermissionUtils {
    public static final PermissionUtils INSTANCE;

    private static final String[] WRITE_STORAGE_PERMISSIONS;
    private static final String TAG;

    /**
     * Returns true only when the permission is already granted; false means a request was just
     * issued and the result arrives later. context must be an Activity, or the casts throw
     * ClassCastException.
     */
    public final boolean ensureWriteStoragePermission(final Context context, UiUtils.ConfirmCallback dialogCloseListener) {
        boolean granted = true;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {  // {PERMISSION_DENIED -1}
            // The rationale dialog is shown alongside the request, not before it:
            // requestPermissions runs right away whether or not the dialog's listener has fired.
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                UiUtils uiUtilsRef = UiUtils.INSTANCE;
                String message = context.getString(R.string.desc_need_write_storage_permission);

                String buttonLabel = context.getString(R.string.update_success_dialog_positive);
                uiUtilsRef.showMessageDialog(message, buttonLabel, dialogCloseListener, context);
            }

            ActivityCompat.requestPermissions((Activity) context, WRITE_STORAGE_PERMISSIONS, 1005);
            granted = false;
        } else {
            AppLog.logDebug(TAG, "write-external-storage runtime permission is already granted. -- continue --");
        }

        return granted;
    }

    private PermissionUtils() { }

    static {
        INSTANCE = new PermissionUtils();
        TAG = PermissionUtils.class.getSimpleName();

        WRITE_STORAGE_PERMISSIONS = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }
}
