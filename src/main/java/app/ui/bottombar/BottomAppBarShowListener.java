/*
 * Sets the given BottomAppBar's R field to null when the animation it listens to ends; Android
 * calls onAnimationEnd after a cancel as well.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarShowListener extends AnimatorListenerAdapter {

  public final BottomAppBar bottomBar;

  public BottomAppBarShowListener(BottomAppBar bottomAppBar) {
    bottomBar = bottomAppBar;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    bottomBar.R = null;
  }
}
