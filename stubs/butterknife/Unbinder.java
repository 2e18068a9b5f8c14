// Stand-in for butterknife.Unbinder (ButterKnife is an AAR, not on a Maven class path): releases
// what ButterKnife.bind bound.
package butterknife;

public interface Unbinder {
    /**
     * Lacks ButterKnife's Unbinder.EMPTY constant.
     */
    void unbind();
}
