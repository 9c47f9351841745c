/*
 * Button handler for a delete prompt. It ignores which button fired and asks the action menu
 * dialog to delete the path given at construction.
 */
package actionmenu;

import android.content.DialogInterface;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    public final ActionMenuDialog dialog;

    public final String path;

    public DeleteConfirmListener(final ActionMenuDialog dialog, final String path)
    {
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.dialog.deletePath(this.path);
    }
}
