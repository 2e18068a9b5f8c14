/*
 * Every constructed view loads the font from assets again through FONT_PATH; only the two-argument
 * constructor, the one layout inflation uses, is declared.
 */
package ellevex.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Ubuntu font from the app's assets.
 */
public class UbuntuTextView extends TextView {
    private static final String FONT_PATH = "fonts/Ubuntu-Regular.ttf";

    public UbuntuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_PATH));
    }
}
