/*
 * Classifies URLs by testing them against a chain of rules. The rules cover app and intent
 * prefixes, fixed payment and feedback addresses, known production and development hosts, a mobile
 * casino prefix, browser flags, a pattern, and a saved URL held by the shared AppConfig.
 * isAllowedUrl stops at the first rule that matches. A separate check compares URLs with a fixed
 * list of casino game hosts.
 */
package ellevex.android.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public final class WhiteListUrl {

    public static final WhiteListUrl INSTANCE = new WhiteListUrl();
    private static final String TAG = WhiteListUrl.class.getSimpleName();
    /**
     * isKnownCasinoGameUrl compares these entries by substring against the whole URL text; they
     * are not parsed as hosts.
     */
    private static final ArrayList<String> casinoGameUrls = new ArrayList<String>() {
        {
            add("gamelaunch.everymatrix.com");
            add("ellevex-static.casinomodule.example");
            add("mobile2.gameassists.co.uk");
            add("greentube.com");
            add("allianceservices.im");
            add("thunderkick.com");
            add("game.itsreal.live");
            add("ellevex-game.casinomodule.example");
        }
    };

    private WhiteListUrl() {
    }

    /**
     * True only for a known host whose path is exactly "/" and whose fragment is "android". Null
     * or unparsable input gives false, and a parse error is logged.
     */
    private boolean isAndroidAppUrl(String url) {
        if (url != null) {
            try {
                URL fixedUrl = new URL(url);
                return isKnownHost(fixedUrl) && isRootPath(fixedUrl) && hasAndroidRef(fixedUrl);
            } catch (MalformedURLException ex) {
                AppLog.logWarning("Ellevex", ex.getMessage());
                return false;
            }
        }
        return false;

    }

    private boolean isRootPath(URL url) {
        return "/".equals(url.getPath());
    }

    private boolean hasAndroidRef(URL url) {
        String ref = url.getRef();
        return ref != null && ref.equals("android");
    }

    /**
     * The match is case-sensitive, so "browser=true" does not occur inside "nativeBrowser=true"
     * and both forms must be tested.
     */
    private boolean hasBrowserFlag(String url) {
        return url.contains("nativeBrowser=true") || url.contains("browser=true");
    }

    private boolean isKnownHost(URL url) {
        return isProductionDomain(url) || isDevHost(url);
    }

    private boolean isMobileCasinoUrl(String url) {
        try {
            return url.startsWith("https://m-casino.ellevex") && isKnownHost(new URL(url));
        } catch (MalformedURLException ex) {
            AppLog.logWarning("Ellevex", ex.getMessage());
            return false;
        }
    }

    private boolean isProductionDomain(URL url) {
        String host = url.getHost();
        return isHostInDomain(host, "ellevex-de.example")
                || isHostInDomain(host, "ellevex-com.example")
                || isHostInDomain(host, "ellevex-at.example");
    }

    private boolean isDevHost(URL url) {
        String host = url.getHost();
        return isHostInDomain(host, "ellevex-dev-de.example")
                || isHostInDomain(host, "ellevex-dev-com.example")
                || isHostInDomain(host, "ellevex-dev-at.example")
                || isHostInDomain(host, "aws.ellevex-apps.example")
                || isHostInDomain(host, "ellevex-local.example");
    }

    /**
     * Matches the domain itself or any subdomain. For domain "a.test", the hosts "a.test" and
     * "m.a.test" match, while "xa.test" does not because of the leading dot.
     */
    private boolean isHostInDomain(String host, String domain) {
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    private boolean isSavedUrl(String url) {
        // Compares with the value stored in AppConfig at call time, so the result follows the
        // latest setExternalUrl call.
        return url != null && url.equals(AppConfig.Companion.getInstance().getExternalUrl());
    }

    private boolean isFeedbackUrl(String url) {
        return url != null && url.startsWith("https://ellevex.getfeedback.example/");
    }

    private boolean isPayPalUrl(String url) {
        // Exact equality, so any path, trailing slash or query added to these origins fails the
        // check.
        return ("https://c.paypal.com".equals(url)
                || "https://www.paypalobjects.com".equals(url)
                || "https://phx.stats.paypal.com".equals(url)
                || "https://b.stats.paypal.com".equals(url)
                || "https://slc.stats.paypal.com".equals(url));
    }

    private boolean matchesRemoteConfigRegex(String url) {
        String regexString = AppConfig.Companion.getInstance().getBrowserUrlRegex();
        // String.matches requires the pattern to match the whole URL, not just a part of it.
        boolean mathesRegex = url.matches(regexString);
        AppLog.logWarning("Ellevex", "Does " + url + " match " + regexString + " ?: " + mathesRegex);
        AppLog.logDebug(TAG, "\u00ab\u00ab\u00ab isKnownRemoteConfigRegEx [url = " + url + "] -> " + mathesRegex);
        return mathesRegex;
    }

    private boolean isCasinoAppScheme(String url) {
        return url != null && url.startsWith("ellevex-casino://");
    }

    private boolean isPaymentPageUrl(String url) {
        return ("http://www.sportbetpay.example/android/".equals(url)
                || "https://www.sportbetpay.example/android/".equals(url));
    }

    /**
     * Rules run left to right and stop at the first match, so the regex and saved-URL checks run
     * only when every earlier rule fails.
     */
    public static boolean isAllowedUrl(String url) {
        return INSTANCE.isAppUrl(url) || INSTANCE.isPaymentPageUrl(url) || INSTANCE.isPayPalUrl(url) ||
                INSTANCE.isFeedbackUrl(url) || INSTANCE.isMobileCasinoUrl(url) || INSTANCE.isCasinoAppScheme(url) ||
                INSTANCE.isAndroidAppUrl(url) || INSTANCE.hasBrowserFlag(url) ||
                INSTANCE.matchesRemoteConfigRegex(url) || INSTANCE.isSavedUrl(url);
    }

    public final boolean isAppUrl(String url) {
        // A prefix test on the raw text with no parsing: any string that begins with either word
        // passes.
        return url != null && (url.startsWith("ellevex") || url.startsWith("intent"));
    }

    public final boolean isKnownCasinoGameUrl(String url) {
        boolean isUrlKnown = false;

        Iterator<String> iterator = casinoGameUrls.iterator();
        while (iterator.hasNext()) {
            String gameUrl = iterator.next();
            // The first entry found anywhere in the URL ends the loop.
            if (url.contains(gameUrl)) {
                isUrlKnown = true;
                break;
            }
        }

        AppLog.logDebug(TAG, "\u00ab\u00ab\u00ab isKnownCasinoGameUrl [url = " + url + "] -> " + isUrlKnown);

        return isUrlKnown;
    }
}
