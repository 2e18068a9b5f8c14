// Stand-in for androidx.multidex.MultiDex (an AAR, not on a Maven class path): this host loads every
// class from one class path, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * The body is empty here, whereas MultiDex loads secondary dex files below API 21.
     */
    public static void install(Context context) {
    }
}
