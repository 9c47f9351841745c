/*
 * Animator update listener that invalidates the given view on every frame, so it redraws while the
 * animation runs.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class InvalidateOnUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public InvalidateOnUpdate(FabTransformationBehavior behavior, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.invalidate();
    }
}
