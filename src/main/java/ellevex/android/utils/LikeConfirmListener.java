/*
 * Positive-button handler of the like dialog: through the default-argument bridge with mask 2, it
 * opens the store listing for this app's own package, then dismisses the dialog.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.DialogInterface;

final class LikeConfirmListener implements DialogInterface.OnClickListener {
    final Context context;

    LikeConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        AppRateHelper.openStoreListing$default(AppRateHelper.instance, this.context, null, 2, null);
        dialog.dismiss();
    }
}
