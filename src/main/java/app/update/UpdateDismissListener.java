/*
 * Does nothing on click: the AlertDialog closes itself when its button is pressed, so this shared
 * instance only fills the required listener slot.
 */
package app.update;

import android.content.DialogInterface;

/**
 *  Handler for OK click on alert dialog
 */
final class UpdateDismissListener implements DialogInterface.OnClickListener {

    public static final UpdateDismissListener INSTANCE = new UpdateDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
