/*
 * Base for menu presenters: the constructor stores the context, a LayoutInflater built from it and
 * the item and header layout ids, and the callback and id are handed back to the menu builder as
 * given.
 */
package app.menu;
import androidx.appcompat.view.menu.*;
import androidx.appcompat.view.menu.MenuPresenter.Callback;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class BaseMenuPresenter implements MenuPresenter
{
    public Context appContext;
    public Context context;
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public Callback callback;
    public MenuView menuView;
    public int itemId;
    public int itemLayoutId;
    public int headerLayoutId;

    public BaseMenuPresenter(Context ctx, int itemLayout, int headerLayout) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        itemLayoutId = itemLayout;
        headerLayoutId = headerLayout;
    }

    @Override
    public int getId() {
        return itemId;
    }

    @Override
    public void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public boolean expandItemView(MenuBuilder menu1, MenuItemImpl item1) {
        return false;
    }

    @Override
    public boolean collapseItemView(MenuBuilder menu1, MenuItemImpl item1) {
        return false;
    }
}
