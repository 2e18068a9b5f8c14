// Stand-in for com.airbnb.lottie.LottieAnimationView (an AAR, not on a Maven class path): Lottie is an
// animation renderer, not rebuilt here; this ImageView keeps the animation asset it is given and
// whether it was told to play.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private String animationName;
    private boolean playing;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
        playing = false;
    }

    public void playAnimation() {
        // Only sets a flag; nothing is drawn or animated, unlike Lottie, which renders the asset.
        playing = true;
    }
}
