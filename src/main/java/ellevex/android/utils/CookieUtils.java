/*
 * Adds one key=value pair to the WebView cookie for a URL by putting it in front of the existing
 * cookie string, then flushes to storage. A URL that has no cookie yet is skipped with a warning.
 */
package ellevex.android.utils;

import android.webkit.CookieManager;

public final class CookieUtils {
    public static final CookieUtils instance = new CookieUtils();
    private static final String TAG;

    private CookieUtils() {
    }

    public final void setCookie(String key, String value, String url) {
        AppLog.logDebug(TAG, "Trying to add cookie[" + key + " -> " + value + "] to url: " + url);
        CookieManager manager = CookieManager.getInstance();
        String mainCookie = manager.getCookie(url);
        if (mainCookie == null) {
            AppLog.logWarning(TAG, "Cookie for url: " + url + " is null. -- skip --");
            return;
        }
        // For key a, value 1 and existing cookie b=2, the string set is "a=1; b=2".
        manager.setCookie(url, key + "=" + value + "; " + mainCookie);
        manager.flush();
    }

    static {
        TAG = CookieUtils.class.getSimpleName();
    }
}
