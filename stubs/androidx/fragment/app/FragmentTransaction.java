// Stand-in for androidx.fragment.app.FragmentTransaction (an AAR, not on a Maven class path): the
// adds and removes gathered here run together on the main looper once committed.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        // Any fragment class is accepted here, whereas FragmentTransaction rejects an anonymous,
        // non-public or non-static member class, since it could not be recreated from saved state.
        ops.add(() -> manager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public int commit() {
        if (manager.stateSaved) throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        return commitAllowingStateLoss();
    }

    public int commitAllowingStateLoss() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
        manager.enqueue(ops);
        return -1;
    }
}
