// Stand-in for kotlin.text's CharSequence.contains default-argument bridge under the shrunk name the
// code calls (g.z.f_2): applies the omitted default and hands on to kotlin-stdlib's StringsKt.contains.
package g.z;

import kotlin.text.StringsKt;

public final class f_2 {

    private f_2() {
    }

    /** Bit 2 of mask: ignoreCase omitted (false). */
    public static boolean a(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.contains(text, other, ignoreCase);
    }
}
