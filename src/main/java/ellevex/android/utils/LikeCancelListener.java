/*
 * Shared, stateless cancel handler for the like dialog; on cancel it only dismisses the dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class LikeCancelListener implements DialogInterface.OnCancelListener {
    public static final LikeCancelListener INSTANCE = new LikeCancelListener();

    LikeCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
