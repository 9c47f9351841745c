/*
 * Sets a host's padding from a corner size and its inside and outside padding flags. The values
 * are stored in the host's ShapeState drawable, and its bounds are refreshed only when one of them
 * changed. The host then gets symmetric insets: all zero when outside padding is off, otherwise
 * the rounded-up ShadowInsets values.
 */
package app.ui.shape;

public class ShapeInsetCalculator implements InsetCalculator {

  @Override
  public void applyCornerRadius(InsetHost paddingCalculator, float rootViewRadius) {
    final ShapeState state = getShapeState(paddingCalculator);
    final float cornerSize = rootViewRadius;
    final boolean shouldAddCornerPaddingOutsideCardBounds = paddingCalculator.isOutsidePaddingEnabled();
    final boolean shouldAddCornerPaddingInsideCardBounds = paddingCalculator.isInsidePaddingEnabled();
    // A change is stored and the bounds updated before the insets are applied.
    if ((cornerSize != state.shadowSize)
        || (state.paddingOutside != shouldAddCornerPaddingOutsideCardBounds)
        || (state.paddingInside != shouldAddCornerPaddingInsideCardBounds)) {
      // The corner size is stored as shadowSize, which is the value read back below when computing
      // padding.
      state.shadowSize = cornerSize;
      state.paddingOutside = shouldAddCornerPaddingOutsideCardBounds;
      state.paddingInside = shouldAddCornerPaddingInsideCardBounds;
      state.updateBounds(null);
    }

    if (!paddingCalculator.isOutsidePaddingEnabled()) {
      paddingCalculator.setInsets(0, 0, 0, 0);
    } else {
      // shadowSize holds the rootViewRadius just stored, while cornerRadius comes from the
      // existing state.
      float maxShadowSize = getShapeState(paddingCalculator).shadowSize;
      float rawMaxShadowSize = getShapeState(paddingCalculator).cornerRadius;
      // Rounding up keeps a fractional result from giving less padding than computed. For example,
      // a horizontal value of 3.2 and a vertical value of 5.0 give setInsets(4, 5, 4, 5).
      int minHorizontalPadding =
          (int)
              Math.ceil(
                  ShadowInsets.horizontalPadding(
                      maxShadowSize, rawMaxShadowSize, paddingCalculator.isInsidePaddingEnabled()));
      int minVerticalPadding =
          (int)
              Math.ceil(
                  ShadowInsets.verticalPadding(
                      maxShadowSize, rawMaxShadowSize, paddingCalculator.isInsidePaddingEnabled()));

      paddingCalculator.setInsets(
          minHorizontalPadding, minVerticalPadding, minHorizontalPadding, minVerticalPadding);
    }
  }

  /**
   * The host's drawable must be a ShapeState, or the cast throws ClassCastException.
   */
  public final ShapeState getShapeState(InsetHost shape) {
    return (ShapeState) shape.getShapeDrawable();
  }
}
