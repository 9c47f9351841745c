/*
 * Animator listener that, once an animation ends, reads the target widget's reveal info, sets its
 * field c to Float.MAX_VALUE and passes the changed info back through setRevealInfo.
 */
package app.ui;

import com.google.android.material.circularreveal.CircularRevealWidget;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealEndListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget target;

    public RevealEndListener(
            FabTransformationBehavior behavior,
            CircularRevealWidget target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        CircularRevealWidget.RevealInfo revealInfo = target.getRevealInfo();
        revealInfo.c = Float.MAX_VALUE;
        target.setRevealInfo(revealInfo);
    }
}
