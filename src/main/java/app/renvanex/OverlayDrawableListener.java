package app.renvanex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * The overlay drawable is shown only while the animation runs. End also follows a cancel, so the
 * overlay is cleared either way.
 */
public class OverlayDrawableListener extends AnimatorListenerAdapter {
    public final t2.c_2 target;
    public final Drawable overlay;

    public OverlayDrawableListener(FabTransformationBehavior behavior, t2.c_2 target, Drawable overlay) {
        this.target = target;
        this.overlay = overlay;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        target.setCircularRevealOverlayDrawable(null);
    }
    @Override
    public void onAnimationStart(Animator animation) {
        target.setCircularRevealOverlayDrawable(overlay);
    }
}
