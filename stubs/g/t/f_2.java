// Stand-in for kotlin.io's File.copyTo default-argument bridge under the shrunk name the code calls
// (g.t.f_2): applies the omitted defaults and hands the copy on to kotlin-stdlib's FilesKt.copyTo.
package g.t;

import java.io.File;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

public final class f_2 {

    private f_2() {
    }

    /** Bit 2 of mask: overwrite omitted (false); bit 4: bufferSize omitted (the stdlib default). */
    public static File a(File from, File to, boolean overwrite, int bufferSize, int mask, Object marker) {
        if ((mask & 2) != 0) {
            overwrite = false;
        }
        if ((mask & 4) != 0) {
            bufferSize = ConstantsKt.DEFAULT_BUFFER_SIZE;
        }
        return FilesKt.copyTo(from, to, overwrite, bufferSize);
    }
}
