/*
 * A drawable built from resources and a bitmap that places itself with Gravity.apply and reports a
 * rounded-rectangle outline.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;

public class RoundedOutlineBitmapDrawable extends b_2 {

  @Override
  public void a(int gravity, int w, int h, Rect container, Rect outRect) {
    // The trailing 0 is the layout direction, so gravity is resolved left-to-right.
    Gravity.apply(gravity, w, h, container, outRect, 0);
  }

  public RoundedOutlineBitmapDrawable(Resources res, Bitmap bitmap) {
    super(res, bitmap);
  }

  @Override
  public void getOutline(Outline outline) {
    b();
    outline.setRoundRect(h, g);
  }
}
