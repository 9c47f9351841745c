package com.melterio.login;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that scrolls to the bottom when its height drops below the largest height seen so
 * far, and to the top otherwise.
 */
public class AutoSizeScrollView extends ScrollView {
    /**
     * Only ever raised in onSizeChanged, so any height below the tallest seen counts as shrunk.
     */
    public int maxHeight;

    public AutoSizeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        var transition = getLayoutTransition();
        // Size changes animate over 200 ms instead of jumping.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setDuration(LayoutTransition.CHANGING, 200L);
        this.maxHeight = 0;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > maxHeight) {
            maxHeight = h;
        }
        // height shrank
        if (h < maxHeight) {
            // A shrunk view keeps its bottom content in sight.
            scrollTo(0, getBottom());
        } else {
            // full height
            scrollTo(0, getTop());
        }
    }

}
