/*
 * Collects raw cookie name/value arrays in the order they are added. The path and secure setters
 * ignore their arguments, and getCookies returns the live backing list.
 */
package ellevex.android.utils;

import java.util.ArrayList;
import java.util.List;

public final class RawCookieList {
    private final List<String[]> cookies = new ArrayList<>();

    public final boolean addCookie(String[] rawCookieNameAndValue) {
        return this.cookies.add(rawCookieNameAndValue);
    }

    public final void setCookiePath(String path) {
    }

    public final void setSecure(boolean secure) {
    }

    public final List<String[]> getCookies() {
        return this.cookies;
    }
}
