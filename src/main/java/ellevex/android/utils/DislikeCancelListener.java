/*
 * Shared, stateless cancel handler for the dislike dialog; on cancel it only dismisses the dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class DislikeCancelListener implements DialogInterface.OnCancelListener {
    public static final DislikeCancelListener INSTANCE = new DislikeCancelListener();

    DislikeCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
