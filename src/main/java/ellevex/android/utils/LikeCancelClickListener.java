/*
 * Shared, stateless handler for the like dialog's negative button; it only dismisses the dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class LikeCancelClickListener implements DialogInterface.OnClickListener {
    public static final LikeCancelClickListener INSTANCE = new LikeCancelClickListener();

    LikeCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
