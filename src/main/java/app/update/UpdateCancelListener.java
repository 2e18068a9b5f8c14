/*
 * When the negative button of a non-forced update dialog is clicked, reports "update_cancelled"
 * through AnalyticsEvents with only the default parameters; one stateless shared instance serves
 * every dialog.
 */
package app.update;

import android.content.DialogInterface;

import app.analytics.AnalyticsEvents;

/**
 *  Handler for cancel click on the update dialog
 */
final class UpdateCancelListener implements DialogInterface.OnClickListener {

    public static final UpdateCancelListener INSTANCE = new UpdateCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AnalyticsEvents.Companion.getInstance().trackEvent("update_cancelled");
    }
}
