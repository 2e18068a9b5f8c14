/*
 * Builds and shows alert dialogs that close only through their buttons. Each button is shown only
 * when its label is non-null, and it is wired to the positive or the shared negative listener.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

public final class UiUtils {
    public static final UiUtils INSTANCE = new UiUtils();
    static final String TAG = UiUtils.class.getSimpleName();

    private UiUtils() {
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    private void showDialog(String title, String message, String positiveLabel,
                            String negativeLabel, ConfirmCallback callback, Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Back presses and taps outside do not close the dialog. If both labels are null, the user
        // has no way to close it.
        dialog.setCancelable(false);
        if (positiveLabel != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveLabel,
                new PositiveClickListener(callback)
            );
        }
        if (negativeLabel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabel,
                NegativeClickListener.INSTANCE);
        }
        dialog.show();
    }

    public final void showMessageDialog(String message, String okLabel, ConfirmCallback callback, Context context) {
        // Single-button form with no title and no negative button; the callback runs when the OK
        // button is pressed.
        showDialog(null, message, okLabel, null, callback, context);
    }
}
