// Stand-in for androidx.fragment.app.DialogFragment (an AAR, not on a Maven class path): a fragment
// without a container whose view, if any, is the content of the android.app.Dialog that
// onCreateDialog makes; the dialog shows when the fragment's view is made and its cancel and dismiss
// reach onCancel and onDismiss. A dismissed dialog removes the fragment. The fragment's cancelable
// flag (setCancelable, true until called) is passed to the dialog it shows, over the dialog's own.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean cancelable = true;
    private boolean dismissed;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        this.manager = manager;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        dismiss(false);
    }

    public void dismissAllowingStateLoss() {
        dismiss(true);
    }

    private void dismiss(boolean allowStateLoss) {
        if (dismissed) return;
        dismissed = true;
        if (dialog != null) dialog.dismiss();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction().remove(this);
            if (allowStateLoss) transaction.commitAllowingStateLoss();
            else transaction.commit();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss(true);
    }

    @Override
    void performCreateView() {
        dialog = onCreateDialog(savedState);
        view = onCreateView(dialog.getLayoutInflater(), null, savedState);
        if (view != null) {
            dialog.setContentView(view);
            onViewCreated(view, savedState);
        }
        onActivityCreated(savedState);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        // The dialog shows as soon as the view is made and is not hidden when the activity stops,
        // whereas DialogFragment shows it in onStart and hides it in onStop.
        if (!dismissed) dialog.show();
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (dialog != null) {
            dismissed = true;
            dialog.dismiss();
            dialog = null;
        }
    }
}
