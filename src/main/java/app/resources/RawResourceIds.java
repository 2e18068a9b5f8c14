package app.resources;

import ellevex.android.R;

/**
 * Raw resource ids of the notification sounds, looked up by name.
 */
public final class RawResourceIds {
    public static final int applause = R.raw.applause;
    public static final int aws = R.raw.aws;
    public static final int buh = R.raw.buh;
    public static final int mobile_blue = R.raw.mobile_blue;
    public static final int prod = R.raw.prod;
    public static final int zxing_beep = R.raw.zxing_beep;

    private RawResourceIds() {
    }
}
