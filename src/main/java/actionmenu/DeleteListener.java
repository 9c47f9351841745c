/*
 * Closes the menu and asks the activity to confirm deleting the menu entry, alone, from the
 * current folder path. It passes a RefreshRunnable so the shortcut list reloads afterwards.
 */
package actionmenu;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

import app.files.model.FileEntry;

public final class DeleteListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public DeleteListener(ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        this.dialog.dismiss();
        FileBrowserActivity activity = this.dialog.activity;
        FileEntry [] files = {this.dialog.entry};
        String path = activity.controller.getCurrentPath();
        activity.confirmDelete(files, path, null, new RefreshRunnable(this.dialog));
    }
}
