/*
 * Passes menu item selections from a menu builder to the navigation view's item-selected listener.
 * If no listener is set, the item is reported as unhandled. Mode changes are ignored.
 */
package app.menu;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;

public class NavigationMenuCallback implements MenuBuilder.Callback {

  public final NavigationView a;

  public NavigationMenuCallback(final NavigationView navigationView) {
    a = navigationView;
  }

  @Override
  public boolean onMenuItemSelected(final MenuBuilder menu, final MenuItem item) {
    final NavigationView.OnNavigationItemSelectedListener listener = a.h;
    return listener != null && listener.onNavigationItemSelected(item);
  }

  @Override
  public void onMenuModeChange(MenuBuilder menu) {

  }
}
