package app.ui;

import android.graphics.Outline;

/**
 * Drawable whose outline is an oval filling its bounds.
 */
public class OvalOutlineDrawable extends BaseShapeDrawable
{
    @Override
    public void getOutline(Outline outline)
    {
        // Bounds are copied on every call, so the oval follows the drawable's current size.
        copyBounds(bounds);
        outline.setOval(bounds);
    }
}
