/*
 * Closes the menu, then opens the menu entry through FileOpener with the flag false. SyncListener
 * makes the same call with true.
 */
package actionmenu;

import app.preview.FileOpener;

import android.view.View;

public final class FileActionListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public FileActionListener(ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        this.dialog.dismiss();
        FileOpener.openFile(this.dialog.activity, this.dialog.entry, false);
    }
}
