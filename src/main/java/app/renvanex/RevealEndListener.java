package app.renvanex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealEndListener extends AnimatorListenerAdapter {
    public final t2.c_2 target;

    public RevealEndListener(
            FabTransformationBehavior behavior,
            t2.c_2 target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        t2.c_2.e_2 revealInfo = target.getRevealInfo();
        // Once the animation ends, c is set to Float.MAX_VALUE and the info is set back on the
        // target.
        revealInfo.c = Float.MAX_VALUE;
        target.setRevealInfo(revealInfo);
    }
}
