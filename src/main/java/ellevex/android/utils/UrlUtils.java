/*
 * Removes the two browser flags from a URL's query string by plain text replacement, with no URL
 * parsing.
 */
package ellevex.android.utils;

public final class UrlUtils {

    public static final UrlUtils INSTANCE = new UrlUtils();

    private UrlUtils() {
    }

    // Drops the parameter; if it was the first one, the next parameter takes over the '?'
    private String removeQueryParam(String url, String param) {
        String cleanUrl = url.replace("&" + param, "");
        if (cleanUrl.contains("?" + param))
            cleanUrl = cleanUrl.replace("?" + param, "").replaceFirst("&", "?");
        return cleanUrl;
    }

    public final String stripBrowserParams(String url) {
        return removeQueryParam(removeQueryParam(url, "nativeBrowser=true"), "browser=true");
    }
}
