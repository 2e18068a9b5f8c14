/*
 * A shared, stateless handler for the negative button of UiUtils dialogs; it logs the click and
 * closes the dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    public static final NegativeClickListener INSTANCE = new NegativeClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLog.logDebug(UiUtils.TAG, "Negative button clicked.");
        dialog.dismiss();
    }
}
