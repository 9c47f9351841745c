/*
 * Turns support-library menu items and submenus into platform MenuItem and SubMenu wrappers. Each
 * underlying object gets exactly one wrapper, cached in one of two lazily created maps, so
 * repeated lookups return the same instance. Every new wrapper receives the context given at
 * construction.
 */
package app.menu;
import androidx.appcompat.view.menu.*;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;
public abstract class MenuWrapperBase
{
    public final Context context;
    /**
     * Keyed by the wrapped support item; nothing here ever removes entries, so each cached wrapper
     * lives as long as this object.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemWrappers;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuWrappers;

    public MenuWrapperBase(Context ctx) {
        this.context = ctx;
    }

    /**
     * Items that aren't SupportMenuItem are returned unchanged. The cache map is created only
     * when the first extended item arrives.
     */
    public final MenuItem getMenuItemWrapper(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            var extendedItem = (SupportMenuItem)item;
            if (menuItemWrappers == null) {
                menuItemWrappers = new SimpleArrayMap<>();
            }
            // A null result means no wrapper exists yet: one is made and stored, so a second call
            // with the same item returns that same wrapper object.
            MenuItem cached = menuItemWrappers.getOrDefault(item, null);
            if (cached == null) {
                MenuItemWrapper wrapper = new MenuItemWrapper(context, extendedItem);
                menuItemWrappers.put(extendedItem, wrapper);
                item = wrapper;
            }
            else {
                item = cached;
            }
        }
        return item;
    }

    /**
     * Mirrors getMenuItemWrapper for submenus; submenus that aren't SupportSubMenu are returned
     * as given.
     */
    public final SubMenu getSubMenuWrapper(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu extendedSubMenu = (SupportSubMenu)subMenu;
            if (subMenuWrappers == null) {
                subMenuWrappers = new SimpleArrayMap<>();
            }
            // Same caching rule as for items: a miss creates and stores a SubMenuWrapper, a hit
            // returns the earlier one.
            SubMenu cached = subMenuWrappers.get(extendedSubMenu);
            if (cached == null) {
                SubMenuWrapper wrapper = new SubMenuWrapper(context, extendedSubMenu);
                subMenuWrappers.put(extendedSubMenu, wrapper);
                subMenu = wrapper;
            }
            else {
                subMenu = cached;
            }
        }
        return subMenu;
    }
}
