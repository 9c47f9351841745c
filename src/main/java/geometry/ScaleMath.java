/*
 * Holds scale, offset and padding fields and a static helper. The helper multiplies a layout value
 * by 1.5 and adds a scale-dependent term for first or last items.
 */
package geometry;

import wrapper.BaseWrapper;

public class ScaleMath extends BaseWrapper {
  public float scale;
  public float offset;
  public float padding;
  public static final int NONE = 0;

  public static final double COS_45_DEG = Math.cos(Math.toRadians(45));

  public static float computeScaledOffset(float layoutValue, float scale, boolean firstOrLast) {
    float scaledOffset = layoutValue * 1.5f;
    if (firstOrLast) {
      // Adds (1 − cos 45°) × scale. With layout 10 and scale 2, this gives 15 + about 0.293 × 2,
      // or about 15.59.
      return (float) (scaledOffset + (1 - COS_45_DEG) * scale);
    }
    return scaledOffset;
  }

  public void setPosition(float offset, float skews) {
    throw null;
  }

  protected ScaleMath() {
    super(null);
  }
}
