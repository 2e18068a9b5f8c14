// Stand-in for androidx.core.content.ContextCompat (an AAR, not on a Maven class path): hands each
// call on to the Context itself.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

import java.util.concurrent.Executor;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        // A null permission goes straight to the Context here, whereas ContextCompat throws
        // NullPointerException for it.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
