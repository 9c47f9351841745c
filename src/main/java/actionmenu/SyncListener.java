/*
 * Closes the menu, then opens the entry through FileOpener with the flag true. FileActionListener
 * makes the same call with false.
 */
package actionmenu;

import android.view.View;

import app.preview.FileOpener;

public final class SyncListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public SyncListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        this.dialog.dismiss();
        FileOpener.openFile(this.dialog.activity, this.dialog.entry, true);
    }
}
