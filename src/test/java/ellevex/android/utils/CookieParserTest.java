/*
 * Checks CookieParser on a raw cookie header. parseCookies splits it at the semicolons into four
 * entries. getCookieValue returns the entry whose name matches exactly, split at every equals
 * sign, and returns null when no name matches.
 */
package ellevex.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieParserTest {

    @Test
    public void splitsPairsAndMatchesNamesExactly() {
        // "JSESSIONID=a=b" shows that a value containing '=' is split again, giving three parts.
        // "HttpOnly", which has no '=', gives one part.
        String raw = "login=1; language=de; HttpOnly; JSESSIONID=a=b";
        assertEquals(4, CookieParser.parseCookies(raw).getCookies().size());
        assertArrayEquals(new String[] {"login", "1"}, CookieParser.INSTANCE.getCookieValue(raw, "login"));
        assertArrayEquals(new String[] {"language", "de"}, CookieParser.INSTANCE.getCookieValue(raw, "language"));
        assertArrayEquals(new String[] {"HttpOnly"}, CookieParser.INSTANCE.getCookieValue(raw, "HttpOnly"));
        assertArrayEquals(new String[] {"JSESSIONID", "a", "b"}, CookieParser.INSTANCE.getCookieValue(raw, "JSESSIONID"));
        // Name matching is case-sensitive: "Login" misses "login", while "LOGIN" is found in a
        // header of its own.
        assertNull(CookieParser.INSTANCE.getCookieValue(raw, "Login"));
        assertNull(CookieParser.INSTANCE.getCookieValue(raw, "SLAVE_ID"));
        assertArrayEquals(new String[] {"LOGIN", "0"}, CookieParser.INSTANCE.getCookieValue("LOGIN=0", "LOGIN"));
    }
}
