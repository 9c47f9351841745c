/*
 * Maps an animation fraction onto equally spaced breakpoints. It finds the segment holding the
 * fraction and passes the segment's two end values and the position within it to
 * StringHelper.lerpScaled. Inputs at or beyond the ends return exactly 0 or 1.
 */
package app.interpolation;

import android.view.animation.Interpolator;

import app.text.StringHelper;

/**
 * An interpolator that maps the input onto the segment between two consecutive elements of
 * the supplied float array.
 */
public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] values;
    public final float segmentLength;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        // This is the width of one of the values.length − 1 equal segments of [0,1]; with five
        // values it is 0.25. At least two values are needed.
        segmentLength = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float v) {
        if (v >= 1.0f) {
            return 1.0f;
        } else if (v <= 0.0f) {
            return 0.0f;
        } else {

            // With five values and v = 0.6, 0.6·4 = 2.4 gives segment 2 at offset 0.5, and (0.6 −
            // 0.5)/0.25 = 0.4. The min keeps segment + 1 inside the array.
            int segment = Math.min((int)(v * (values.length - 1)), values.length - 2);
            float segmentDivisionOffset = segment * segmentLength;
            float normalizedDivisionVal = (v - segmentDivisionOffset) / segmentLength;
            float val1 = values[segment];
            float val2 = values[segment + 1];
            return StringHelper.lerpScaled(val2, val1, normalizedDivisionVal, val1);
        }
    }
}
