// Stand-in for androidx.appcompat.app.AppCompatActivity (an AAR, not on a Maven class path): the
// FragmentActivity stand-in under the AppCompat name; the app's theme has no action bar.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds nothing to FragmentActivity: there is no AppCompat delegate or getSupportActionBar, both of
 * which the library class provides.
 */
public class AppCompatActivity extends FragmentActivity {
}
