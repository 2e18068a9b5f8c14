// Stand-in for Play services' GoogleApiAvailability (not available outside Android builds): reads
// through the PackageManager whether the Play services package is installed and enabled, and offers
// a dialog that leads to installing or enabling it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {

    static final String PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
            // Only install and enabled state are checked; Play services also reports an outdated
            // version (SERVICE_VERSION_UPDATE_REQUIRED), which never comes from here.
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Missing or disabled services can be mended by the user. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /** Its button opens the store listing (missing) or the package's settings (disabled). */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        // Any code other than SERVICE_MISSING, SUCCESS included, gets the disabled dialog; Play
        // services returns null for codes the user cannot resolve.
        final boolean missing = errorCode == ConnectionResult.SERVICE_MISSING;
        final Intent intent = missing
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
        return new AlertDialog.Builder(activity)
                .setMessage(missing ? "This app needs Google Play services, which is not installed."
                        : "This app needs Google Play services, which is disabled.")
                .setPositiveButton(missing ? "Install" : "Enable",
                        (dialog, which) -> activity.startActivityForResult(intent, requestCode))
                .create();
    }
}
