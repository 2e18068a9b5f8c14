/*
 * Runs the in-app rating flow, starting from showRateDialog. Choosing like opens a second dialog
 * whose confirm button sends the user to the store listing. Choosing dislike counts the dislike in
 * AppSettings and opens a dialog whose confirm button sets the activity's banner height to zero.
 * Every dialog is non-cancelable, and the singleton instance is handed to static bridge methods so
 * the listener classes can reach the private dialog builders.
 */
package ellevex.android.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;

public final class AppRateHelper {
    public static final AppRateHelper instance = new AppRateHelper();

    private AppRateHelper() {
    }

    private final void showLikeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.b6_app_rate_like_message);
        builder.setTitle(R.string.b6_app_rate_like_title);
        builder.setPositiveButton(R.string.b6_app_rate_like_confirm, new LikeConfirmListener(context));
        builder.setNegativeButton(R.string.b6_app_rate_like_cancel, LikeCancelClickListener.INSTANCE);
        builder.setOnCancelListener(LikeCancelListener.INSTANCE);
        Dialog dialog = builder.create();
        // Because the dialog is non-cancelable, back presses and outside taps do not close it;
        // only its two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static final void showLikeDialog(AppRateHelper helper, Context context) {
        helper.showLikeDialog(context);
    }

    /**
     * Bit 2 of the mask means packageName was left out, so this app's own package is used;
     * LikeConfirmListener calls it this way.
     */
    public static void openStoreListing$default(AppRateHelper appRateHelper, Context context, String str, int i, Object obj) {
        if ((i & 2) != 0) {
            str = context.getPackageName();
        }
        appRateHelper.openStoreListing(context, str);
    }

    private final void hideBanner(MainActivity activity) {
        activity.setBannerHeight(0);
    }

    public static final void hideBanner(AppRateHelper helper, MainActivity activity) {
        helper.hideBanner(activity);
    }

    private final void showDislikeDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.b6_app_rate_dislike_message);
        builder.setTitle(R.string.b6_app_rate_dislike_title);
        builder.setPositiveButton(R.string.b6_app_rate_dislike_confirm, new DislikeConfirmListener(activity));
        builder.setNegativeButton(R.string.b6_app_rate_dislike_cancel, DislikeCancelClickListener.INSTANCE);
        builder.setOnCancelListener(DislikeCancelListener.INSTANCE);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static final void showDislikeDialog(AppRateHelper helper, MainActivity activity) {
        helper.showDislikeDialog(activity);
    }

    public static final void showRateDialog(final MainActivity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.b6_app_rate_message);
        builder.setTitle(R.string.b6_app_rate_title);
        builder.setPositiveButton(R.string.b6_app_rate_like, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int i) {
                // The like dialog opens before this one is dismissed; only the dislike path
                // changes AppSettings.
                AppRateHelper.showLikeDialog(AppRateHelper.instance, context);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.b6_app_rate_dislike, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int i) {
                AppRateHelper.showDislikeDialog(AppRateHelper.instance, context);
                // The counter goes up each time dislike is pressed, before the rate dialog closes.
                AppSettings.Companion.getInstance(context).incrementDislikeCount();
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(RateCancelListener.INSTANCE);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void openStoreListing(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        // Reached only after one of the launches returns without throwing; the app is then marked
        // as rated, whichever intent was used.
        AppSettings.Companion.getInstance(context).setAppRated(true);
    }
}
