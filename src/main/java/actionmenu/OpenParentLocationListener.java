/*
 * Opens the folder that holds the menu entry, in the kind of location that matches the menu's
 * type. The parent entry comes from CacheConfig when that path is cached. Otherwise a folder entry
 * is built from the path alone.
 */
package actionmenu;

import android.net.Uri;
import android.view.View;

import com.melterio.networks.android.R;

import app.actions.BaseFileFragment;
import app.browser.navigation.BackupLocation;
import app.browser.navigation.BaseLocation;
import app.browser.navigation.CloudDriveLocation;
import app.browser.navigation.SharedWithMeLocation;
import app.browser.navigation.UsersLocation;
import app.files.model.FileEntry;
import app.thumbs.CacheConfig;

public final class OpenParentLocationListener implements View.OnClickListener 
{
    public final ActionMenuDialog dialog;

    public OpenParentLocationListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        FileEntry parent;

        final String path = this.dialog.entry.getParentPath();
        if (CacheConfig.hasEntry(path))
        {
            parent = CacheConfig.getEntry(path).root;
        }
        else
        {
            String name;

            // The webdav root path is named with the cloud drive string rather than its last path
            // segment.
            if (path.equals("/ServicesPortal/webdav"))
            {
                name = this.dialog.activity.getString(R.string.fileBrowserNavigationCloudDrive);
            }
            else
            {
                final int lastSlash = path.lastIndexOf('/');
                // For "/ServicesPortal/webdav/docs" this gives "docs". If there is no slash,
                // lastIndexOf returns -1 and the whole path is used.
                name = path.substring(lastSlash + 1);
            }
            // Unlike OpenParentListener, this code copies no scope onto the entry.
            parent = new FileEntry();
            parent.folder = true;
            parent.href = path;
            parent.name = Uri.decode(name);
        }

        // The dialog is dismissed only after the parent is resolved, and before the switch below
        // can throw.
        this.dialog.dismiss();

        BaseFileFragment fragment = this.dialog.activity;
        BaseLocation location;
        // the menu type's position selects the location the parent opens in
        switch (this.dialog.type.ordinal())
        {
            case 0:
                location = new CloudDriveLocation(this.dialog.activity, parent);
                break;
            case 3:
                location = new BackupLocation(this.dialog.activity, parent);
                break;
            case 4:
                location = new SharedWithMeLocation(this.dialog.activity, parent);
                break;
            case 6:
                location = new UsersLocation(this.dialog.activity, parent);
                break;
            // Any type ordinal other than 0, 3, 4 or 6 ends in a RuntimeException, and the dialog
            // is already closed by then.
            default:
                throw new RuntimeException("invalid type");
        }
        fragment.showFileList(location, false);
    }
}
