/*
 * A WebViewClient bound to MainActivity that reacts to page loads, navigation and load errors. On
 * page start it recolors the status bar by URL. On page finish it counts placed bets for the
 * rating prompt, writes attribution identifiers as cookies, reads session, server and login
 * cookies back into AppConfig and AppSettings, forwards the event to the listener and closes the
 * "app_load" analytics event. Navigation goes to another app, the casino app or landing page, or
 * the external-browser loader for allowed URLs; every other URL stays in the WebView. On errors it
 * chooses between timeout/error handling and the no-connection state, depending on whether the
 * activity reports being online.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.adjust.sdk.Adjust;

import app.analytics.AnalyticsEvents;
import ellevex.android.R;
import ellevex.android.activities.MainActivity;

public final class OverridingWebViewClient extends WebViewClient  {
    private final MainActivity mainActivity;
    /**
     * Opens allowed URLs outside the WebView; its boolean result becomes the override decision in
     * shouldOverrideUrlLoading.
     */
    private final ExternalBrowserLoader externalLinkHandler;
    /**
     * The activity the client is built with. Every call site checks it first.
     */
    private WebViewListener pageListener;

    public OverridingWebViewClient(MainActivity mainActivityRef) {
        this.mainActivity = mainActivityRef;
        // The same activity also serves as the page listener, so MainActivity must implement
        // WebViewListener.
        this.pageListener = mainActivityRef;
        externalLinkHandler = new ExternalBrowserLoader(this.mainActivity);
    }

    public final WebViewListener getPageListener() {
        return this.pageListener;
    }

    /**
     * Does nothing when url or context is null, or when the WebView has no cookies for url yet.
     * Otherwise it sets the attribution cookies first and then re-reads the cookie string, so the
     * parsed values reflect the store after those writes.
     */
    private final void storeSessionCookies(String url, Context context) {
        if (!(url == null || context == null)) {
            CookieManager cookieManager = CookieManager.getInstance();
            String previousCookie = cookieManager.getCookie(url);

            if (previousCookie == null) {
                AppLog.logInfo("WebViewClient", "CookieString: null");
                return;
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String adId = sharedPreferences.getString("ad_id", null);

            String adrId;
            try {
                // Any failure reading the Android id becomes an empty string, and the length check
                // below then skips that cookie.
                adrId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                adrId = null;
            }

            if (adrId == null) {
                adrId = "";
            }

            String adjustADID = Adjust.getAdid();
            if (!(adjustADID == null || adjustADID.length() == 0)) {
                CookieUtils.instance.setCookie("adjustADID", adjustADID, url);
            }

            if (!(adId == null || adId.length() == 0)) {
                CookieUtils.instance.setCookie("adjustGPS_ADID", adId, url);
            }

            if (adrId.length() > 0) {
                CookieUtils.instance.setCookie("adjustANDROID_ID", adrId, url);
            }

            if ("YOUR_ADJUST_APP_TOKEN".length() > 0) {
                CookieUtils.instance.setCookie("adjustToken", "YOUR_ADJUST_APP_TOKEN", url);
            }

            if ("".length() > 0) {
                CookieUtils.instance.setCookie("adjustAffiliateId", "", url);
            }

            String currentCookie = cookieManager.getCookie(url);
            // getCookieValue returns null when the named cookie is absent; otherwise index 1 is
            // read as its value.
            String[] cookieSessionId = CookieParser.INSTANCE.getCookieValue(currentCookie, "JSESSIONID");
            String[] cookieServerId = CookieParser.INSTANCE.getCookieValue(currentCookie, "SLAVE_ID");
            String[] cookieLoginState = CookieParser.INSTANCE.getCookieValue(currentCookie, "login");

            // A missing cookie leaves the stored value unchanged rather than clearing it.
            if (cookieSessionId != null) {
                AppConfig.Companion.getInstance().setJSessionId(cookieSessionId[1]);
            }

            if (cookieServerId != null) {
                AppConfig.Companion.getInstance().setSlaveId(cookieServerId[1]);
            }

            if (cookieLoginState != null) {
                // Only the exact value "1" counts as logged in; for example "0" or "true" both set
                // logged out.
                AppSettings.Companion.getInstance(mainActivity).setLoggedIn("1".equals(cookieLoginState[1]));
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // A bet counts as placed when the finished URL contains the "#editor/delivered" fragment;
        // a null URL counts as false.
        boolean isBetPlaced = (url != null ? url.contains("#editor/delivered") : false);

        AppLog.logDebug("OnPageFinished", "callback is fired for url: " + url);
        if (isBetPlaced) {
            AnalyticsEvents.Companion.getInstance().trackEvent("bet_placed");

            // Counting stops once the app is rated. The isRateDialogShowing check keeps a second
            // placed bet from stacking another dialog.
            if (!AppSettings.Companion.getInstance(mainActivity).isAppRated()) {
                AppSettings.Companion.getInstance(mainActivity).incrementPlacedBetsCount();

                if (AppSettings.Companion.shouldShowRatingPrompt(mainActivity)) {
                    if (!mainActivity.isRateDialogShowing()) {
                        mainActivity.showRateDialog();
                    }
                }
            }
        }

        // A null view gives a null context, which makes storeSessionCookies return without
        // touching cookies.
        Context context = view != null ? view.getContext() : null;
        storeSessionCookies(url, context);

        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }

        // Finishing "app_load" here and in onReceivedError closes the event on both success and
        // failure paths.
        AnalyticsEvents.Companion.getInstance().finishEvent("app_load");
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        super.onPageStarted(webview, url, favicon);

        AppLog.logDebug(TAG, "Starting a page with url: " + url);
        // Recoloring at page start changes the bar before the new content is drawn.
        updateStatusBarColor(url);
    }

    /**
     * Returns true when url contains the casino marker. The casino app opens if installed,
     * otherwise the landing page opens outside the app. With the casino native app check on, the
     * marker is plain "casino", which matches many more URLs than the custom scheme.
     */
    private final boolean handleCasinoUrl(String url) {
        boolean isOverridden = false;
        String casinoDetectionPart = AppConfig.Companion.getInstance().getCasinoNativeAppCheck() ? "casino" : "example-sports-casino://";

        // url must be non-null; shouldOverrideUrlLoading returns early on null before calling
        // this.
        if (url.contains(casinoDetectionPart)) {
            if (isCasinoAppInstalled()) {
                openCasinoApp();
            } else {
                openExternalUrl("https://www.betting.example/en/s/landing/MobileApp?browser=true");
            }
            isOverridden = true;
        }

        return isOverridden;
    }

    private void openExternalUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        mainActivity.startActivity(i);
    }

    private boolean isCasinoAppInstalled() {
        boolean installed;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; any
            // exception here is treated as not installed.
            mainActivity.getPackageManager().getPackageInfo("ellevex.android.casino", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    private void openCasinoApp() {
        Intent launchIntent = mainActivity.getPackageManager().getLaunchIntentForPackage("ellevex.android.casino");
        mainActivity.startActivity(launchIntent);
    }

    private void updateStatusBarColor(String url) {
        boolean isEmptyUrl = (url == null || url.length() == 0);

        // Skips both on an empty URL and when the config's getFlagL is true; either way the
        // previous color stays.
        if (isEmptyUrl || AppConfig.Companion.getInstance().getFlagL()) {
            AppLog.logDebug(TAG, "Empty url. Skip updating statusBar color.");
            return;
        }

        int colorId;
        if (url.contains("/casino") || WhiteListUrl.INSTANCE.isKnownCasinoGameUrl(url)) {
            colorId = R.color.colorCasinoStatusBar;
        } else {
            colorId = R.color.colorPrimaryDark;
        }

        int colorValue = ContextCompat.getColor(mainActivity, colorId);
        ScreenUtils.setStatusBarColor(mainActivity, colorValue);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView web, String urlString) {
        WhiteListUrl whiteListUrl = WhiteListUrl.INSTANCE;
        // URLs meant for another app are handed to the system; on failure loading continues below
        if (whiteListUrl.isAppUrl(urlString)) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            // NEW_TASK is set because the target is another app's activity; SINGLE_TOP reuses its
            // top instance instead of stacking a copy.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mainActivity.startActivity(appIntent);
                return true;
            } catch (Exception e) {
                DeviceUtils.ignoreMessage(e.getMessage());
            }
        }

        DeviceUtils.ignoreMessage("WebviewOverrideUrlLoading: " + urlString);
        if (urlString == null)
            return false;

        // Checks run in order: app URL, casino marker, then allowed external URL. Returning true
        // stops the WebView from loading the URL, and false lets it load in place.
        boolean isOverridden = handleCasinoUrl(urlString);
        if (!isOverridden) {
            if (WhiteListUrl.isAllowedUrl(urlString)) {
                // Browser-specific query parameters are removed before the URL is handed to the
                // external loader.
                String strippedUrl = UrlUtils.INSTANCE.stripBrowserParams(urlString);
                isOverridden = externalLinkHandler.openUrl(strippedUrl);
            }
        }

        return isOverridden;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        AppLog.logDebug("onReceivedError", "for url: " + failingUrl + "[" + errorCode + "]  description: " + description);

        if (pageListener != null) {
            pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }

        AnalyticsEvents.Companion.getInstance().finishEvent("app_load");

        // When online, both the timeout and error callbacks run, in that order; when offline, only
        // the NO_CONNECTION state is set.
        if (mainActivity.isOnline()) {
            mainActivity.onConnectionTimeout(errorCode, description);
            mainActivity.onConnectionError(errorCode, description);
        } else {
            mainActivity.setConnectionError(NetworkUtils.ConnectionError.NO_CONNECTION);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AppLog.logDebug("onReceivedSslError", "for url: " + error.getUrl() + " description: " + error.getPrimaryError());
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
        // Assigning TAG here before its declaration is legal because it is a plain assignment. It
        // runs at class load, before any method can log with it.
        TAG = OverridingWebViewClient.class.getSimpleName();
    }

    private static final String TAG;
}
