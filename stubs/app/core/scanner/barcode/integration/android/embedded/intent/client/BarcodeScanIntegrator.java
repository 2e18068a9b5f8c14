// Stand-in for the embedded barcode scanner's integrator (the camera is a device): initiateScan asks
// for a scan with an Intent (action ACTION_SCAN, this app's package, the settings as extras) through
// startActivityForResult with REQUEST_CODE; parseActivityResult reads the scanned text (EXTRA_RESULT)
// out of the answer.
package app.core.scanner.barcode.integration.android.embedded.intent.client;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class BarcodeScanIntegrator {

    public static final int REQUEST_CODE = 0x5ca7;
    public static final String ACTION_SCAN = "app.core.scanner.barcode.SCAN";
    public static final String EXTRA_FORMATS = "scan_formats";
    public static final String EXTRA_CAMERA_ID = "scan_camera_id";
    public static final String EXTRA_BEEP_ENABLED = "scan_beep_enabled";
    public static final String EXTRA_ORIENTATION_LOCKED = "scan_orientation_locked";
    public static final String EXTRA_RESULT = "scan_result";

    /** The formats of a customer card: linear codes and QR codes. */
    public static final Collection<String> CODE_TYPES =
            Collections.unmodifiableList(Arrays.asList("CODE_128", "CODE_39", "ITF", "QR_CODE"));

    private final Activity activity;
    private Collection<String> formats;
    private int cameraId = -1;
    private boolean beepEnabled = true;
    private boolean orientationLocked;

    public BarcodeScanIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void setDesiredBarcodeFormats(Collection<String> desiredFormats) {
        formats = desiredFormats;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    public void setBeepEnabled(boolean enabled) {
        beepEnabled = enabled;
    }

    public void setOrientationLocked(boolean locked) {
        orientationLocked = locked;
    }

    public void initiateScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.setPackage(activity.getPackageName());
        if (formats != null) {
            intent.putStringArrayListExtra(EXTRA_FORMATS, new ArrayList<>(formats));
        }
        if (cameraId >= 0) {
            intent.putExtra(EXTRA_CAMERA_ID, cameraId);
        }
        intent.putExtra(EXTRA_BEEP_ENABLED, beepEnabled);
        intent.putExtra(EXTRA_ORIENTATION_LOCKED, orientationLocked);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scanned text, or null when the result is not a scan's, was cancelled or holds none. */
    public static String parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(EXTRA_RESULT);
    }
}
