/*
 * Handler for the positive button of UiUtils dialogs: it logs the click, runs the optional confirm
 * callback, then closes the dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    PositiveClickListener(UiUtils.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLog.logDebug(UiUtils.TAG, "Positive button clicked.");
        // A null callback is allowed, and the dialog still closes.
        if (callback != null)
            callback.onConfirm();
        dialog.dismiss();
    }

    private final UiUtils.ConfirmCallback callback;
}
