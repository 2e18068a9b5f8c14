// Stand-in for androidx.fragment.app.FragmentActivity (an AAR, not on a Maven class path): a plain
// android.app.Activity that hosts fragments through its FragmentManager stand-in and passes its
// start, saved state, configuration changes and end on to them.
package androidx.fragment.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) fragments.restoreState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the start reaches the fragments here, whereas FragmentActivity also passes resume,
        // pause and stop on to them.
        fragments.dispatchStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        fragments.dispatchDestroy();
        super.onDestroy();
    }
}
