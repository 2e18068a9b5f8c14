/*
 * Decides from remote config values whether a newer APK should be offered, shows the update
 * dialog, and downloads once write-storage permission is available. checkForUpdate is the entry
 * point: when an upgrade applies it sets a pending splash on MainActivity and shows the dialog.
 * Otherwise it shows a one-time success message if ApkInstallTask stored a successful install in
 * the "updateSuccess" preferences. Accepting the dialog leads through the permission check to
 * downloadApk, which executes an ApkDownloadTask with the URL.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import app.analytics.AnalyticsEvents;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Map;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppConfig;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.PermissionUtils;
import ellevex.android.utils.UiUtils;

public final class UpgradeCheck {

    private static final String TAG;

    public static final UpgradeCheck INSTANCE = new UpgradeCheck();

    private UpgradeCheck() {
    }

    /**
     * Handed to ensureWriteStoragePermission when permission is not yet granted; onConfirm repeats
     * the same check and passes itself as the callback.
     */
    public static final class UpgradePermissionCallback implements UiUtils.ConfirmCallback {

        private final Context context;

        @Override
        public void onConfirm() {
            PermissionUtils.INSTANCE.ensureWriteStoragePermission(this.context, this);
        }

        public UpgradePermissionCallback(Context context) {
            super();
            Intrinsics.checkNotNullParameter(context, "context");
            this.context = context;
        }
    }

    /**
     * The URL comes from the "apk.download.url" system property and falls back to the built-in
     * default when the property is unset.
     */
    public static final void downloadApk(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String url = System.getProperty("apk.download.url", "https://downloads.example/sport-app.apk");
        AppLog.logDebug(TAG, "Trying to download android apk from url: " + url);
        (new ApkDownloadTask(context)).execute(url);
    }

    private final void showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.update_success_dialog_positive, UpdateDismissListener.INSTANCE);
        builder.create().show();
    }

    /**
     * A forced dialog gets no negative button and cannot be closed by the back button or a touch
     * outside, so accepting is the only way out. A non-forced dialog adds a cancel button that
     * reports "update_cancelled".
     */
    private final void showUpdateDialog(final Context context, boolean forced, String message) {
        AnalyticsEvents.Companion.getInstance().trackEvent("show_update_dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(R.string.update_title);
        builder.setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                AnalyticsEvents.Companion.getInstance().trackEvent("update_accepted");
                // When the check returns true the download starts at once; otherwise the callback
                // receives control and nothing is downloaded here.
                if(PermissionUtils.INSTANCE.ensureWriteStoragePermission(context, new UpgradePermissionCallback(context))) {
                    UpgradeCheck.downloadApk(context);
                }

            }
        });
        if(!forced) {
            builder.setNegativeButton(R.string.cancel, UpdateCancelListener.INSTANCE);
        }

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Both version_number and min_sdk_version must be present; if either is missing nothing
     * happens, not even the success message.
     */
    public static final void checkForUpdate(MainActivity context, Map<String, ? extends Object> remoteConfigs) {
        Long versionNumber = DeviceUtils.INSTANCE.getRemoteConfig(remoteConfigs, "version_number", Long.class);
        Long minSdkVersion = DeviceUtils.INSTANCE.getRemoteConfig(remoteConfigs, "min_sdk_version", Long.class);
        String upgradeMessage = DeviceUtils.INSTANCE.getRemoteConfig(remoteConfigs, "msg_upgrade_dialog", String.class);
        String successMessage = DeviceUtils.INSTANCE.getRemoteConfig(remoteConfigs, "msg_apk_download_success", String.class);
        if(versionNumber != null && minSdkVersion != null) {
            // Stays true only when an upgrade is available and AppConfig's force-upgrade flag is
            // set.
            boolean forceUpgrade = true;
            // An upgrade is available when the remote version exceeds the built-in 420100 and the
            // device meets the minimum SDK. Remote 420200 with minimum 21 on an SDK 28 device
            // qualifies; remote 420100 does not, because the comparison is strict.
            boolean upgradeAvailable = 420100L < versionNumber.longValue() && Build.VERSION.SDK_INT >= minSdkVersion.longValue();
            // the result of this flavor check is not used
            StringsKt.contains("sportStoreExample", "Store", false);
            if(upgradeAvailable) {
                if(AppConfig.Companion.getInstance().getForceUpgrade()) {
                    AppLog.logDebug("UpgradeCheck", "running old version and force upgrade is true");
                } else {
                    forceUpgrade = false;
                }

                // Runs before the message check, so the pending splash is set even when no dialog
                // text is configured.
                context.setPendingSplash(forceUpgrade);
                // Without msg_upgrade_dialog no dialog appears, and the user sees no offer.
                if(upgradeMessage != null) {
                    INSTANCE.showUpdateDialog(context, forceUpgrade, upgradeMessage);
                }
            } else {
                SharedPreferences storePreferences = context.getSharedPreferences("updateSuccess", Context.MODE_PRIVATE);
                boolean isUpdateSucceed = storePreferences.getBoolean("updateSuccess", false);
                if(isUpdateSucceed) {
                    if(successMessage != null) {
                        INSTANCE.showMessageDialog(context, successMessage);
                    }

                    // Resetting the flag makes the success message appear only on the first check
                    // after a successful install. The flag is reset even when no message text is
                    // configured.
                    SharedPreferences.Editor editor = storePreferences.edit();
                    editor.putBoolean("updateSuccess", false);
                    editor.apply();
                }
            }
        }
    }

    static {
        String simpleName = UpgradeCheck.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "UpgradeCheck::class.java.simpleName");
        TAG = simpleName;
    }
}
