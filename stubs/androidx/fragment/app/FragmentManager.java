// Stand-in for androidx.fragment.app.FragmentManager (an AAR, not on a Maven class path): keeps a
// FragmentActivity's fragments. Committed transactions run on the main looper, as in the library
// (executePendingTransactions runs them at once); a fragment's view is made once its activity has
// started; the activity's saved state holds each fragment's class, tag, container, arguments and
// onSaveInstanceState bundle, and a recreated activity builds its fragments again from it.
package androidx.fragment.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private static final String STATE_KEY = "android:support:fragments";

    private final FragmentActivity host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean started;
    private boolean destroyed;
    boolean stateSaved;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            // The search runs from the first fragment added, so with two equal tags this returns
            // the older one, whereas FragmentManager searches the added fragments from the newest.
            if (tag != null && tag.equals(fragment.tag)) return fragment;
        }
        return null;
    }

    public boolean executePendingTransactions() {
        List<Runnable> ops = new ArrayList<>(pending);
        pending.clear();
        if (!destroyed) {
            for (Runnable op : ops) op.run();
        }
        return !ops.isEmpty();
    }

    void enqueue(List<Runnable> ops) {
        // After dispatchDestroy, the committed ops are dropped here without an error, whereas
        // FragmentManager throws on a plain commit once its host is destroyed and drops only one
        // from commitAllowingStateLoss.
        if (pending.isEmpty()) handler.post(this::executePendingTransactions);
        pending.addAll(ops);
    }

    void add(Fragment fragment, int containerId, String tag) {
        if (fragment.added) throw new IllegalStateException("Fragment already added: " + fragment);
        fragment.host = host;
        fragment.manager = this;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragment.added = true;
        fragments.add(fragment);
        fragment.onAttach(host);
        fragment.onCreate(fragment.savedState);
        if (started) createView(fragment);
    }

    void remove(Fragment fragment) {
        if (!fragments.remove(fragment)) return;
        if (fragment.viewCreated) fragment.performDestroyView();
        fragment.onDetach();
        fragment.viewCreated = false;
        fragment.added = false;
        fragment.host = null;
        fragment.manager = null;
    }

    private void createView(Fragment fragment) {
        fragment.viewCreated = true;
        fragment.performCreateView();
        fragment.savedState = null;
    }

    void dispatchStart() {
        started = true;
        stateSaved = false;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.added && !fragment.viewCreated) createView(fragment);
        }
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment fragment : new ArrayList<>(fragments)) fragment.onConfigurationChanged(newConfig);
    }

    void dispatchDestroy() {
        destroyed = true;
        pending.clear();
        for (int i = fragments.size() - 1; i >= 0; i--) remove(fragments.get(i));
    }

    void saveState(Bundle outState) {
        stateSaved = true;
        ArrayList<Bundle> records = new ArrayList<>();
        for (Fragment fragment : fragments) {
            Bundle record = new Bundle();
            record.putString("class", fragment.getClass().getName());
            record.putString("tag", fragment.tag);
            record.putInt("container", fragment.containerId);
            record.putBundle("arguments", fragment.getArguments());
            Bundle state = new Bundle();
            fragment.onSaveInstanceState(state);
            record.putBundle("state", state);
            records.add(record);
        }
        outState.putParcelableArrayList(STATE_KEY, records);
    }

    void restoreState(Bundle savedState) {
        ArrayList<Bundle> records = savedState.getParcelableArrayList(STATE_KEY, Bundle.class);
        if (records == null) return;
        for (Bundle record : records) {
            Fragment fragment;
            try {
                fragment = (Fragment) Class.forName(record.getString("class"), true, host.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to instantiate fragment " + record.getString("class"), e);
            }
            fragment.setArguments(record.getBundle("arguments"));
            fragment.savedState = record.getBundle("state");
            add(fragment, record.getInt("container"), record.getString("tag"));
        }
    }
}
