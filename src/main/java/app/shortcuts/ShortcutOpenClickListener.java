/*
 * Handles a tap on a shortcut row. It closes the start-side drawer, clears the activity's back
 * stack, builds a folder FileEntry from the saved path and name, and shows that folder's file list
 * through a CloudDriveLocation. Every step goes through the adapter's activity, so the listener
 * holds no state beyond the bound path and name.
 */
package app.shortcuts;

import android.view.View;

import androidx.core.view.GravityCompat;

import app.browser.navigation.CloudDriveLocation;
import app.files.model.FileEntry;

public final class ShortcutOpenClickListener implements View.OnClickListener {

    public final ShortcutAdapter owner;
    public final String path;
    public final String name;

    public ShortcutOpenClickListener(ShortcutAdapter me, String path, String name) {
        this.owner = me;
        this.path = path;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.drawerLayout.closeDrawer(GravityCompat.START);
        owner.activity.clearBackStack(false);
        FileEntry folder = new FileEntry();
        folder.folder = true;
        folder.href = path;
        folder.name = name;
        owner.activity.showFileList(
                new CloudDriveLocation(owner.activity, folder), true
        );
    }

}
