/*
 * Opens a URL with an ACTION_VIEW intent from the stored context. DeviceUtils first checks that
 * some app can handle the intent; if none can, a warning is logged and false is returned,
 * otherwise the activity starts and true is returned.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ExternalBrowserLoader {
    private static final String TAG;
    private final Context context;

    public ExternalBrowserLoader(Context context) {
        this.context = context;
    }

    public final boolean openUrl(String url) {
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        // Uri.parse does no validation, so a malformed URL only shows up at the handler check.
        browserIntent.setData(Uri.parse(url));
        if (!DeviceUtils.INSTANCE.canHandleIntent(browserIntent, this.context)) {
            AppLog.logWarning(TAG, "Can't resolve intent: " + browserIntent.getAction());
            return false;
        }
        this.context.startActivity(browserIntent);
        return true;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
        TAG = ExternalBrowserLoader.class.getSimpleName();
    }
}
