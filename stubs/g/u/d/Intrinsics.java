// Stand-in for the Kotlin runtime's Intrinsics under the shrunk name the code calls (g.u.d):
// hands each call on to kotlin-stdlib's kotlin.jvm.internal.Intrinsics.
package g.u.d;

public final class Intrinsics {

    private Intrinsics() {
    }

    /** Equality of two values, null-safe; callers also use it as a bare statement. */
    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    /** Throws when a non-null parameter is null. */
    public static void b(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Throws UninitializedPropertyAccessException for a lateinit property read too early. */
    public static void c(String propertyName) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
