package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import app.collection.CompactMap;
import app.view.ExtendedMenuItem;
import app.view.ExtendedSubMenu;

/**
 * Caches one wrapper per extended item or submenu, so repeated lookups return the same wrapper
 * instance.
 */
public abstract class MenuWrapperBase
{
    public final Context context;
    public CompactMap<ExtendedMenuItem, MenuItem> menuItemWrappers;
    public CompactMap<ExtendedSubMenu, SubMenu> subMenuWrappers;

    public MenuWrapperBase(Context ctx) {
        this.context = ctx;
    }

    /**
     * Items that aren't ExtendedMenuItem are returned unchanged. The cache map is created only
     * when the first extended item arrives.
     */
    public final MenuItem getMenuItemWrapper(MenuItem item) {
        if (item instanceof ExtendedMenuItem) {
            var extendedItem = (ExtendedMenuItem)item;
            if (menuItemWrappers == null) {
                menuItemWrappers = new CompactMap<>();
            }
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
     * Mirrors getMenuItemWrapper for submenus; submenus that aren't ExtendedSubMenu are returned
     * as given.
     */
    public final SubMenu getSubMenuWrapper(SubMenu subMenu) {
        if (subMenu instanceof ExtendedSubMenu) {
            ExtendedSubMenu extendedSubMenu = (ExtendedSubMenu)subMenu;
            if (subMenuWrappers == null) {
                subMenuWrappers = new CompactMap<>();
            }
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
