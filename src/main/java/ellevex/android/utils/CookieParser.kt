/*
 * Splits a raw Cookie header into name/value arrays and records the login state and language value
 * on the returned list.
 */
package ellevex.android.utils

object CookieParser {
    @JvmStatic
    fun parseCookies(rawCookie: String): RawCookieList {
        val cookies = RawCookieList()

        for (cookieString in rawCookie.split(";").toTypedArray()) {
            // Splits on every "=", so "a=b=c" gives three parts. For example, "login=1;
            // language=de" marks the list secure and sets its path to "de".
            val pair = cookieString.trim { it <= ' ' }.split("=").toTypedArray()
            cookies.addCookie(pair)
            if (pair[0].equals("login", ignoreCase = true)) {
                // Any login status other than "0" means a secure login.
                cookies.setSecure("0" != pair[1])
            } else if (pair[0].equals("language", ignoreCase = true)) {
                cookies.setCookiePath(pair[1])
            }
        }
        return cookies
    }

    fun getCookieValue(rawCookie: String, key: String): Array<String>? {
        val list = parseCookies(rawCookie).cookies
        for (cookie in list) {
            if (key == cookie[0]) return cookie
        }
        return null
    }
}
