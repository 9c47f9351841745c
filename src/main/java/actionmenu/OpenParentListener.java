/*
 * Shows the folder that holds the menu entry. It builds a minimal folder entry for the parent,
 * carrying the entry's scope, and opens it as a cloud drive location.
 */
package actionmenu;

import android.net.Uri;
import android.view.View;

import app.browser.navigation.CloudDriveLocation;
import app.files.model.FileEntry;

public final class OpenParentListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public OpenParentListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        this.dialog.dismiss();
        final String parentPath = this.dialog.entry.getParentPath();
        // Takes the text after the last slash: "/a/b%20c" gives "b%20c", which is decoded below to
        // "b c". A path with no slash yields the whole path.
        final String name = parentPath.substring(parentPath.lastIndexOf("/") + 1);
        FileEntry collapsedParent = new FileEntry();
        collapsedParent.name = Uri.decode(name);
        collapsedParent.href = parentPath;
        collapsedParent.scope = this.dialog.entry.scope;
        collapsedParent.folder = true;
        this.dialog.activity.showFileList(new CloudDriveLocation(this.dialog.activity, collapsedParent), false);
    }
}
