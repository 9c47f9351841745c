/*
 * Calls the bottom bar's A method with the stored menu view, alignment and visibility once an
 * animation finishes. Android calls onAnimationCancel before onAnimationEnd, so a cancel sets the
 * flag first and the call is skipped.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarMenuAnimListener extends AnimatorListenerAdapter {

  public final BottomAppBar bottomAppBar;

  public final ActionMenuView menuView;

  public final int menuAlignment;

  public final boolean menuVisible;

  /**
   * Never reset, so after one cancel this listener skips A on every later end.
   */
  public boolean cancelled;

  public BottomAppBarMenuAnimListener(
      BottomAppBar bottomAppBar,
      ActionMenuView menuView,
      int menuAlignment,
      boolean menuVisible) {
    this.bottomAppBar = bottomAppBar;
    this.menuView = menuView;
    this.menuAlignment = menuAlignment;
    this.menuVisible = menuVisible;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (!cancelled) {
      bottomAppBar.A(menuView, menuAlignment, menuVisible);
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    cancelled = true;
  }
}
