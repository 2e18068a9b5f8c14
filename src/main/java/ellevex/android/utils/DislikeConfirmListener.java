/*
 * Positive-button handler of the dislike dialog: it keeps the activity, sets its banner height to
 * zero through AppRateHelper's bridge, then dismisses the dialog.
 */
package ellevex.android.utils;

import android.content.DialogInterface;

import ellevex.android.activities.MainActivity;

final class DislikeConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DislikeConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        AppRateHelper.hideBanner(AppRateHelper.instance, this.activity);
        dialog.dismiss();
    }
}
