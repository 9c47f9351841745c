/*
 * Static helpers for styled attributes, circular reveal animations and small float math. The two
 * TypedArray readers resolve the attribute's resource id through the context first and fall back
 * to the TypedArray's own value. createRevealAnimator runs a property animation of the widget's
 * RevealInfo alongside a framework circular reveal. playTogetherAfterLongest pads an AnimatorSet
 * so it lasts as long as its longest child. The methods share no state.
 */
package app.ui.compat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.circularreveal.CircularRevealWidget;

import java.util.List;

public final class CompatUtils {

    public static ColorStateList getColorStateList(
            Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            // A resource id of 0 means the attribute holds an inline value rather than a
            // reference, so it falls through to the TypedArray getter. The same fallback covers a
            // null lookup result.
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = context.getColorStateList(resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    public static Animator createRevealAnimator(
            final CircularRevealWidget view, float centerX, float centerY, float toRadius) {
        ObjectAnimator revealInfoAnimator =
                ObjectAnimator.ofObject(
                        view,
                        CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                        CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                        new CircularRevealWidget.RevealInfo(centerX, centerY, toRadius));

        // The widget's current RevealInfo supplies the starting radius for the framework reveal,
        // so it must be set before this call or IllegalStateException is thrown.
        CircularRevealWidget.RevealInfo currentRevealInfo = view.getRevealInfo();
        if (currentRevealInfo == null) {
            throw new IllegalStateException(
                    "Caller must set a non-null RevealInfo before calling this.");
        }
        Animator revealEndAnimator =
                ViewAnimationUtils.createCircularReveal(
                        (View) view,
                        (int) centerX,
                        (int) centerY,
                        currentRevealInfo.radius,
                        toRadius);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(revealInfoAnimator, revealEndAnimator);

        return set;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance; for example, (0,0) to (3,4) gives 5.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static Drawable getDrawable(
            Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                // When a resource id exists, the drawable is resolved through AppCompatResources;
                // otherwise, or on a null result, TypedArray.getDrawable is used.
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return attributes.getDrawable(index);
    }

    public static float lerp(float startValue, float endValue, float fraction) {
        // A fraction of 0 gives startValue and 1 gives endValue; lerp(10, 20, 0.25) = 5 + 7.5 =
        // 12.5. Fractions outside 0..1 extrapolate.
        return fraction * endValue + (1.0F - fraction) * startValue;
    }

    public static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode defaultValue) {
        // Only these six integer codes map to blend modes; any other code, such as 0, returns
        // defaultValue.
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultValue;
        }
    }

    public static void playTogetherAfterLongest(
            AnimatorSet animatorSet, List<Animator> animators) {
        // A child's end time is its start delay plus its duration. For example, (delay 100,
        // duration 200) and (0, 250) give 300. An empty list gives 0.
        long originalAnimatorSetDuration = 0L;
        for (int i = 0, count = animators.size(); i < count; i++) {
            Animator animator = animators.get(i);
            originalAnimatorSetDuration =
                    Math.max(originalAnimatorSetDuration,
                            animator.getStartDelay() + animator.getDuration()
                    );
        }

        // Empty animator spanning the longest child keeps the set running at least that long
        ValueAnimator anchorAnim = ValueAnimator.ofInt(0, 0);
        anchorAnim.setDuration(originalAnimatorSetDuration);
        // The anchor is inserted at index 0 of the caller's own list, so that list must be mutable
        // and grows by one.
        animators.add(0, anchorAnim);

        animatorSet.playTogether(animators);
    }
}
