// Stand-in for the Kotlin runtime's DefaultConstructorMarker under the shrunk name the code uses
// (g.u.d): a type that callers only ever pass as null.
package g.u.d;

public final class DefaultConstructorMarker {

    private DefaultConstructorMarker() {
    }
}
