/*
 * Sets the given BottomAppBar's Q field to null when the animation it listens to ends; Android
 * calls onAnimationEnd after a cancel as well.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarHideListener extends AnimatorListenerAdapter {

  public final BottomAppBar bottomBar;

  public BottomAppBarHideListener(BottomAppBar bottomAppBar) {
    bottomBar = bottomAppBar;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    bottomBar.Q = null;
  }
}
