// Stand-in for the multidex installer under the shrunk name the code calls (b.m.a_2): this host loads
// every class from one class path, so there is nothing to install.
package b.m;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static void d(Context context) {
    }
}
