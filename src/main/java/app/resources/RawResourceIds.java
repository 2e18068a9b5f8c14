package app.resources;

/**
 * Raw resource ids as fixed constants; values must stay consistent with the packaged resources.
 */
public final class RawResourceIds {
    public static final int applause = 2131623936;
    public static final int aws = 2131623937;
    public static final int buh = 2131623938;
    public static final int mobile_blue = 2131623939;
    public static final int prod = 2131623940;
    public static final int zxing_beep = 2131623941;

    private RawResourceIds() {
    }
}
