/*
 * Shared, stateless cancel handler for the first rate dialog; on cancel it only dismisses the
 * dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class RateCancelListener implements DialogInterface.OnCancelListener {
    public static final RateCancelListener INSTANCE = new RateCancelListener();

    RateCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
