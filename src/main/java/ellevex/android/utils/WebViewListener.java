/*
 * Callback contract for following a web view's navigation stages and load errors; each stage
 * passes its URL.
 */
package ellevex.android.utils;

import android.webkit.WebView;

public interface WebViewListener {
    void onUrlStarted(String url);

    void onUrlRedirected(String url);

    void onUrlFinished(String url);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errCode, String description, String url);
}
