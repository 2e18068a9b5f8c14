// Stand-in for androidx.fragment.app.Fragment (an AAR, not on a Maven class path): a fragment that
// the FragmentManager stand-in attaches to its FragmentActivity, creates, gives a view (in its
// container view, or none) and takes down again.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity host;
    FragmentManager manager;
    String tag;
    int containerId;
    boolean added;
    boolean viewCreated;
    Bundle savedState;
    View view;
    private Bundle arguments;
    private boolean retainInstance;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Context requireContext() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return host;
    }

    public final String getString(int resId) {
        return requireContext().getString(resId);
    }

    public View getView() {
        return view;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        // Arguments are replaced at any time here, whereas Fragment throws IllegalStateException
        // once the fragment is added and its state has been saved.
        arguments = args;
    }

    public final boolean getRetainInstance() {
        return retainInstance;
    }

    public void setRetainInstance(boolean retain) {
        // The flag is only stored here, so a recreated activity always builds new instances from
        // saved state, whereas Fragment keeps a retained instance across recreation.
        retainInstance = retain;
    }

    // Builds the view into the container (if the fragment has one), then reports the activity created.
    void performCreateView() {
        ViewGroup container = null;
        if (containerId != 0) {
            container = host.findViewById(containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + this);
            }
        }
        view = onCreateView(host.getLayoutInflater(), container, savedState);
        if (view != null) {
            if (container != null) container.addView(view);
            onViewCreated(view, savedState);
        }
        onActivityCreated(savedState);
    }

    void performDestroyView() {
        onDestroyView();
        if (view != null && containerId != 0 && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
