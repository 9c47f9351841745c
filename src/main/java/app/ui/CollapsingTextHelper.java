/*
 * Places one line of text between an expanded and a collapsed rectangle as an expansion fraction
 * runs from 0 (expanded) to 1 (collapsed). recalculate measures the text at both sizes and turns
 * each gravity into a baseline top and a left edge. calculateOffsets then interpolates position,
 * bounds, size, colour and shadow for the current fraction and writes them into textPaint and the
 * current fields. updateTextSize chooses size, typeface and scale and ellipsizes the text into
 * displayedText. Both rectangles need sizes, and recalculate must run on a laid-out view, before
 * positions mean anything.
 */
package app.ui;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import app.text.StringHelper;
import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
public final class CollapsingTextHelper
{
    public final View view;
    public final Rect expandedBounds;
    public final Rect collapsedBounds;
    public final RectF currentBounds;
    public int expandedGravity = Gravity.CENTER_VERTICAL;
    public int collapsedGravity = Gravity.CENTER_VERTICAL;
    public float expandedTextSize = 15f;
    public float collapsedTextSize = 15f;
    public float currentTextSize;
    public ColorStateList collapsedTextColor;
    public ColorStateList expandedTextColor;
    public float expandedTop;
    public float collapsedTop;
    public float expandedLeft;
    public float collapsedLeft;
    public float currentLeft;
    public float currentTop;
    public Typeface collapsedTypeface;
    public Typeface expandedTypeface;
    public Typeface currentTypeface;
    public CharSequence text;
    /**
     * displayedText is text ellipsized to the available width at the current size, and it is what
     * gets measured and positioned. It is replaced only when the ellipsized result differs.
     */
    public CharSequence displayedText;
    public boolean isRtl;
    public boolean boundsValid;
    /**
     * setExpansionFraction keeps this within 0..1, but calculateOffsets itself accepts any value.
     */
    public float expandedFraction;
    public Bitmap textureBitmap;
    public final TextPaint textPaint;
    public final TextPaint measurePaint;
    public TimeInterpolator positionInterpolator;
    public TimeInterpolator textSizeInterpolator;
    public int shadowColor;
    public float shadowDx;
    public float shadowDy;
    public float shadowRadius;
    public int[] state;
    /**
     * Holds the ratio of the requested size to the expanded size while the paint keeps the
     * expanded size. It is 1 when the size matches a target exactly.
     */
    public float currentScale;
    /**
     * Forces the next updateTextSize call with a positive width to re-ellipsize, and that call
     * clears the flag.
     */
    public boolean textSizeChanged;

    public CollapsingTextHelper(View view)
    {
        this.view = view;
        this.textPaint = new TextPaint(129);
        // A separate paint used for measuring, so getCollapsedTextHeight and
        // measureCollapsedTextWidth do not change the size or typeface used for drawing.
        this.measurePaint = new TextPaint(this.textPaint);
        this.collapsedBounds = new Rect();
        this.expandedBounds = new Rect();
        this.currentBounds = new RectF();
    }

    public static boolean isRectEqual(Rect rect, int left, int top, int right, int bottom)
    {
        return rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom;
    }

    /**
     * Mixes each ARGB channel by ratio and truncates the result. Opaque black and white at 0.5
     * give alpha 255 and 127 for red, green and blue. A ratio of 0 returns color1 and 1 returns
     * color2.
     */
    public static int blendColors(int color1, int color2, float ratio)
    {
        float inverseRatio = 1.0F - ratio;
        float a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio;
        float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
        float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
        float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * A null interpolator leaves the fraction as is. Otherwise the fraction is remapped first, and
     * StringHelper.lerpScaled computes the value from it.
     */
    public static float lerp(
            float startValue, float endValue, float fraction, TimeInterpolator interpolator)
    {
        float t = interpolator != null ? interpolator.getInterpolation(fraction) : fraction;
        return StringHelper.lerpScaled(endValue, startValue, t, startValue);
    }

    public void calculateBounds()
    {
        // A zero or negative width or height in either rectangle makes the bounds invalid.
        this.boundsValid = this.collapsedBounds.width() > 0 && this.collapsedBounds.height() > 0
                && this.expandedBounds.width() > 0 && this.expandedBounds.height() > 0;
    }

    public void setCollapsedTextColor(ColorStateList color)
    {
        // The lists are compared by identity, so a new ColorStateList instance triggers a
        // recalculation even when its colours are equal.
        if (this.collapsedTextColor != color)
        {
            this.collapsedTextColor = color;
            this.recalculate();
        }
    }

    public void setExpansionFraction(float fraction)
    {
        float fraction2;
        // Clamping example: -0.2 becomes 0, 1.5 becomes 1 and 0.4 stays 0.4. An unchanged value
        // skips the offset recomputation.
        if (fraction < 0f)
        {
            fraction2 = 0f;
        }
        else
        {
            fraction2 = Math.min(fraction, 1f);
        }
        if (fraction2 != this.expandedFraction)
        {
            this.expandedFraction = fraction2;
            this.calculateCurrentOffsets();
        }
    }

    public float getCollapsedTextHeight()
    {
        this.measurePaint.setTextSize(this.collapsedTextSize);
        this.measurePaint.setTypeface(this.collapsedTypeface);
        // ascent is negative above the baseline, so negating it gives the height above the
        // baseline at the collapsed size.
        return -this.measurePaint.ascent();
    }

    public float measureCollapsedTextWidth()
    {
        // Measures the full text rather than displayedText, so the width ignores ellipsizing. Null
        // text gives 0.
        if (this.text == null)
        {
            return 0f;
        }
        else
        {
            this.measurePaint.setTextSize(this.collapsedTextSize);
            this.measurePaint.setTypeface(this.collapsedTypeface);
            return this.measurePaint.measureText(this.text, 0, this.text.length());
        }
    }

    public void recalculate()
    {
        // Before layout, while the view has zero width or height, nothing is recomputed until a
        // later call.
        this.recalculate(this.view.getHeight() > 0 && this.view.getWidth() > 0);
    }

    private void recalculate(boolean forceRecalculate)
    {
        if (forceRecalculate)
        {
            // The updateTextSize calls below switch the paint to each target size, so the current
            // size is saved here and restored afterwards.
            float currentTextSize = this.currentTextSize;
            this.updateTextSize(collapsedTextSize);
            float width = 0f;
            if (this.displayedText != null)
            {
                width = this.textPaint.measureText(this.displayedText, 0, this.displayedText.length());
            }
            // Gravity is resolved against isRtl, the direction of the displayed text, not the
            // direction of the view.
            int absoluteGravity = Gravity.getAbsoluteGravity(this.collapsedGravity, this.isRtl ? 1 : 0);
            switch (absoluteGravity & 112)
            {
                case Gravity.BOTTOM:
                    this.collapsedTop = this.collapsedBounds.bottom;
                    break;
                case Gravity.TOP:
                    this.collapsedTop = this.collapsedBounds.top - this.textPaint.ascent();
                    break;
                case Gravity.CENTER_VERTICAL:
                default:
                    // Centring example: centerY 50, ascent -12 and descent 4 give 50 + (16 / 2 -
                    // 4) = 54, a baseline that centres the glyph box.
                    this.collapsedTop = this.collapsedBounds.centerY() + ((this.textPaint.descent() - this.textPaint.ascent()) / 2f - this.textPaint.descent());
            }
            switch (absoluteGravity & 8388615)
            {
                // With bounds from 0 to 200 and text 80 wide, case 1 gives 60, case 5 gives 120
                // and any other value keeps 0.
                case 1:
                    this.collapsedLeft = this.collapsedBounds.centerX() - width / 2f;
                    break;
                case 5:
                    this.collapsedLeft = (float) this.collapsedBounds.right - width;
                    break;
                default:
                    this.collapsedLeft = this.collapsedBounds.left;
            }
            this.updateTextSize(this.expandedTextSize);
            float height = 0f;
            if (this.displayedText != null)
            {
                // height holds the advance width at the expanded size and is used the same way as
                // width above.
                height = this.textPaint.measureText(this.displayedText, 0, this.displayedText.length());
            }
            int gravity = Gravity.getAbsoluteGravity(this.expandedGravity, this.isRtl ? 1 : 0);
            int top;
            switch (gravity & 112)
            {
                case Gravity.BOTTOM:
                    this.expandedTop = this.expandedBounds.bottom;
                    break;
                case Gravity.TOP:
                    this.expandedTop = this.expandedBounds.top - this.textPaint.ascent();
                    break;
                case Gravity.CENTER_VERTICAL:
                default:
                    this.expandedTop = this.expandedBounds.centerY() + ((this.textPaint.descent() - this.textPaint.ascent()) / 2f - this.textPaint.descent());
            }
            top = gravity & 8388615;
            switch (top)
            {
                case 1:
                    this.expandedLeft = this.expandedBounds.centerX() - height / 2f;
                    break;
                case 5:
                    this.expandedLeft = (float) this.expandedBounds.right - height;
                    break;
                default:
                    this.expandedLeft = this.expandedBounds.left;
            }
            // The cached bitmap is recycled and dropped because the sizes may have changed.
            Bitmap textureBmp = this.textureBitmap;
            if (textureBmp != null)
            {
                textureBmp.recycle();
                this.textureBitmap = null;
            }
            this.updateTextSize(currentTextSize);
            this.view.postInvalidateOnAnimation();
            // Restoring the size first lets calculateCurrentOffsets rebuild the paint state for
            // the present fraction from the new anchors.
            this.calculateCurrentOffsets();
        }
    }

    /**
     * A size within 0.001 of collapsedTextSize selects the collapsed size, typeface and width at
     * scale 1. Any other size keeps the expanded size and typeface and records the ratio in
     * currentScale. Null text leaves everything unchanged.
     */
    public void updateTextSize(float textSize)
    {
        if (this.text == null)
        {
            return;
        }
        float availableWidth = this.collapsedBounds.width();
        float expandedWidth = this.expandedBounds.width();
        boolean updateDrawText;
        float newTextSize;
        if (Math.abs(textSize - this.collapsedTextSize) < 0.001f)
        {
            newTextSize = this.collapsedTextSize;
            this.currentScale = 1.0F;
            if (this.currentTypeface != this.collapsedTypeface)
            {
                this.currentTypeface = this.collapsedTypeface;
                updateDrawText = true;
            }
            else
            {
                updateDrawText = false;
            }
        }
        else
        {
            newTextSize = this.expandedTextSize;
            if (this.currentTypeface != this.expandedTypeface)
            {
                this.currentTypeface = this.expandedTypeface;
                updateDrawText = true;
            }
            else
            {
                updateDrawText = false;
            }

            if (Math.abs(textSize - newTextSize) < 0.001f)
            {
                this.currentScale = 1.0F;
            }
            else
            {
                this.currentScale = textSize / this.expandedTextSize;
            }
            // Example: expanded 20, collapsed 10 and a requested 15 give scale 0.75 and
            // textSizeRatio 0.5. With an expanded width of 300 and a collapsed width of 100, 300 *
            // 0.5 exceeds 100, so the width becomes min(200, 300) = 200.
            float textSizeRatio = this.collapsedTextSize / this.expandedTextSize;

            if (expandedWidth * textSizeRatio > availableWidth)
            {
                // cap the width so the scaled-down text fits the collapsed bounds
                availableWidth = Math.min(availableWidth / textSizeRatio, expandedWidth);
            }
            else
            {
                // Use width of the expanded text (to make position easier)
                availableWidth = expandedWidth;
            }
        }

        if (availableWidth > 0.0F)
        {
            // Size and flag changes take effect only when the width is positive. Otherwise
            // currentTextSize and the flag keep their values.
            updateDrawText = this.currentTextSize != newTextSize || this.textSizeChanged || updateDrawText;
            this.currentTextSize = newTextSize;
            this.textSizeChanged = false;
        }

        // A null displayedText forces the first ellipsizing even when nothing else has changed.
        if (this.displayedText == null || updateDrawText)
        {
            this.textPaint.setTextSize(this.currentTextSize);
            this.textPaint.setTypeface(this.currentTypeface);
            // linear text when the text is drawn scaled
            this.textPaint.setLinearText(this.currentScale != 1.0F);
            CharSequence ellipsizedText = TextUtils.ellipsize(this.text, this.textPaint, availableWidth, TextUtils.TruncateAt.END);
            if (!TextUtils.equals(ellipsizedText, this.displayedText))
            {
                this.displayedText = ellipsizedText;
                // The direction is recomputed only when the visible text changes.
                this.isRtl = isTextRtl(ellipsizedText);
            }
        }
    }

    /**
     * Returns true when the algorithm's result is 0 and false when it is 1. A null algorithm, or
     * any other result, falls back to the heuristic's own a() answer.
     */
    public boolean isTextRtl(CharSequence text)
    {
        boolean rtl = false;
        // first-strong direction heuristic for the view's layout direction
        TextDirectionHeuristicCompat heuristic = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? TextDirectionHeuristicsCompat.b : TextDirectionHeuristicsCompat.a;
        int length = text.length();
        TextDirectionHeuristicsCompat.TextDirectionHeuristicInternal directionHeuristic = (TextDirectionHeuristicsCompat.TextDirectionHeuristicInternal) heuristic;
        if (length < 0 || text.length() - length < 0)
        {
            throw new IllegalArgumentException();
        }
        TextDirectionHeuristicsCompat.TextDirectionAlgorithm algorithm = directionHeuristic.a;
        if (algorithm == null)
        {
            rtl = directionHeuristic.a();
        }
        else
        {
            int result = algorithm.a(text, 0, length);
            if (result == 0)
            {
                rtl = true;
            }
            else if (result != 1)
            {
                rtl = directionHeuristic.a();
            }
        }
        return rtl;
    }

    private void calculateCurrentOffsets()
    {
        this.calculateOffsets(this.expandedFraction);
    }

    /**
     * Position uses positionInterpolator and size uses textSizeInterpolator, both with the same
     * fraction. The interpolated size goes through updateTextSize, which keeps the expanded paint
     * size and uses currentScale for in-between values.
     */
    public void calculateOffsets(final float fraction)
    {
        interpolateBounds(fraction);
        this.currentLeft = lerp(this.expandedLeft, this.collapsedLeft, fraction, this.positionInterpolator);
        this.currentTop = lerp(this.expandedTop, this.collapsedTop, fraction, this.positionInterpolator);
        float newTextSize = lerp(this.expandedTextSize, this.collapsedTextSize, fraction, this.textSizeInterpolator);
        this.updateTextSize(newTextSize);
        this.view.postInvalidateOnAnimation();
        if (this.collapsedTextColor != this.expandedTextColor)
        {
            // When the two colour lists differ, the expanded colour for the current state is
            // blended toward the collapsed one. A null state uses each list's default colour.
            int expandedColor = this.state != null
                    ? this.expandedTextColor.getColorForState(this.state, 0) // Fetch current
                    : this.expandedTextColor.getDefaultColor();
            this.textPaint.setColor(blendColors(expandedColor, this.getCurrentTextColor(), fraction));
        }
        else
        {
            int cc = this.getCurrentTextColor();
            this.textPaint.setColor(cc);
        }

        // The shadow grows from none at 0 to the full shadow at 1, and its colour blends from
        // transparent 0. At 0.5, a shadow alpha of 200 becomes 100.
        this.textPaint.setShadowLayer(lerp(0f, this.shadowRadius, fraction, null), lerp(0f, this.shadowDx, fraction, null), lerp(0f, this.shadowDy, fraction, null), blendColors(0, this.shadowColor, fraction));
        this.view.postInvalidateOnAnimation();
    }

    private void interpolateBounds(float fraction)
    {
        // Left, right and bottom follow the rectangles, while top follows the baselines
        // expandedTop and collapsedTop.
        this.currentBounds.left = lerp(this.expandedBounds.left, this.collapsedBounds.left, fraction, this.positionInterpolator);
        this.currentBounds.top = lerp(this.expandedTop, this.collapsedTop, fraction, this.positionInterpolator);
        this.currentBounds.right = lerp(this.expandedBounds.right, this.collapsedBounds.right, fraction, this.positionInterpolator);
        this.currentBounds.bottom = lerp(this.expandedBounds.bottom, this.collapsedBounds.bottom, fraction, this.positionInterpolator);
    }

    public int getCurrentTextColor()
    {
        // collapsedTextColor must be set before offsets are calculated, since a null list throws
        // NullPointerException here.
        return this.state != null
                ? this.collapsedTextColor.getColorForState(this.state, 0) // Fetch current
                : this.collapsedTextColor.getDefaultColor();
    }
}
