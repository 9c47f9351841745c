/*
 * Asks the activity to confirm leaving the share, for the menu entry alone. The dialog stays open
 * until ReloadRunnable reloads the list and dismisses it.
 */
package actionmenu;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

import app.files.model.FileEntry;

public final class RemoveListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public RemoveListener(ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        FileBrowserActivity activity = this.dialog.activity;
        FileEntry [] files = {this.dialog.entry};
        activity.confirmLeaveShare(files, new ReloadRunnable(this.dialog));
    }
}
