/*
 * Shared, stateless handler for the dislike dialog's negative button; it only dismisses the
 * dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

final class DislikeCancelClickListener implements DialogInterface.OnClickListener {
    public static final DislikeCancelClickListener INSTANCE = new DislikeCancelClickListener();

    DislikeCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
