/*
 * Opens a cloud-drive folder given by path in the intent, rebuilding the back stack one level at a
 * time, unless that path is already the current location.
 */
package app.actions;

import android.content.Intent;
import android.net.Uri;

import com.melterio.browser.activities.FileBrowserActivity;

import app.browser.navigation.BaseLocation;
import app.browser.navigation.CloudDriveLocation;
import app.files.model.FileEntry;

public final class WebDavNavigationTask implements Runnable {

    public final FileBrowserActivity activity;
    public final Intent intent;

    public WebDavNavigationTask(FileBrowserActivity activity, Intent data) {
        this.activity = activity;
        intent = data;
    }

    @Override
    public final void run() {
        String cloudDrivePath = intent.getStringExtra("_");
        if (!cloudDrivePath.equals(((BaseLocation)activity.controller).location.href)) {
            // The back stack is cleared first, so the pushed lists form the whole chain.
            activity.clearBackStack(false);
            activity.updateDrawerIndicator(false);
            // The first 23 characters are dropped and the rest is split on "/"; for example, a
            // remainder of "x/y" pushes a list for .../webdav/x and then one for .../webdav/x/y.
            String pathStr = cloudDrivePath.substring(23);
            StringBuilder path = new StringBuilder("/ServicesPortal/webdav");
            for (String t : pathStr.split("/")) {
                path.append('/').append(t);
                FileEntry entry = new FileEntry();
                // The display name is URI-decoded, while the href keeps the encoded segment.
                entry.name = Uri.decode(t);
                entry.href = path.toString();
                activity.showFileList(new CloudDriveLocation(activity, entry), false);
            }
        }
    }
}
