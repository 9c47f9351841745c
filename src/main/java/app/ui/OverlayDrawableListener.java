/*
 * Animator listener that shows an overlay drawable on a circular reveal widget only while an
 * animation runs: the overlay is set when the animation starts and cleared to null when it ends.
 */
package app.ui;

import com.google.android.material.circularreveal.CircularRevealWidget;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.transformation.FabTransformationBehavior;

public class OverlayDrawableListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget target;
    public final Drawable overlay;

    public OverlayDrawableListener(FabTransformationBehavior behavior, CircularRevealWidget target, Drawable overlay) {
        this.target = target;
        this.overlay = overlay;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // Null removes the overlay; a cancelled animation also reaches onAnimationEnd, so the
        // overlay is cleared then too.
        target.setCircularRevealOverlayDrawable(null);
    }
    @Override
    public void onAnimationStart(Animator animation) {
        target.setCircularRevealOverlayDrawable(overlay);
    }
}
