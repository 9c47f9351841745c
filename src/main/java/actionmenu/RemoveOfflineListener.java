/*
 * Handles the Remove Offline row of an entry's action sheet by dropping the entry's offline copy,
 * reloading the visible list, and closing the sheet.
 */
package actionmenu;

import android.view.View;

import app.upload.LocalFileStore;

public final class RemoveOfflineListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public RemoveOfflineListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        // Clears the entry from LocalFileStore before the current fragment reloads.
        LocalFileStore.removeItems(this.dialog.entry);
        this.dialog.activity.getFileList().reloadItems();
        this.dialog.dismiss();
    }
}
