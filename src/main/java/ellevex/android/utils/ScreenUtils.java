/*
 * Helpers for showing and hiding views, naming a screen's density bucket and recoloring an
 * activity's status bar. The singleton INSTANCE carries the instance methods while the others are
 * static, and no state is shared beyond the log TAG.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public final class ScreenUtils {
    public static final ScreenUtils INSTANCE;
    private static final String TAG;

    /**
     * A null view is ignored, so callers can pass views that may not exist in the current layout.
     */
    public static final void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public final void setViewVisible(View view, boolean visible) {
        // Hiding uses View.GONE, so it also removes the view from layout.
        setViewVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Densities not listed keep the "xhdpi" default. For example, DENSITY_XHIGH (320) and 440 dpi
     * both give "xhdpi", while 420 gives "xxhdpi".
     */
    public final String getDensityBucket(Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        String densityBucket = "xhdpi";
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityBucket = "ldpi";
                break;  // 120
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBucket = "mdpi";
                break;  // 160
            // TV density (213) is grouped with hdpi (240) rather than mdpi.
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                densityBucket = "hdpi";
                break;  // 213:  TV{213}, HIGH{240}
            case DisplayMetrics.DENSITY_360:
                //fall through
            case DisplayMetrics.DENSITY_400:
                //fall through
            case DisplayMetrics.DENSITY_420:
                //fall through
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBucket = "xxhdpi";
                break;  // 360 - 400 - 420 - 480
            case DisplayMetrics.DENSITY_560:
                //fall through
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityBucket = "xxxhdpi";
                break;
        }

        AppLog.logDebug(TAG, "°°Device display density is " + densityBucket);

        return densityBucket;
    }

    public static final void setStatusBarColor(AppCompatActivity activity, int color) {
        AppLog.logDebug(TAG, "Updating statusBar color");
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the translucent-status flag is cleared and the
        // window draws system bar backgrounds, so both flag changes must come before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);
    }

    private ScreenUtils() { }

    static {
        INSTANCE = new ScreenUtils();

        TAG = ScreenUtils.class.getSimpleName();
    }
}
