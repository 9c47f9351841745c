/*
 * Reloads the activity's file list, then closes the dialog. RemoveListener passes it to
 * confirmLeaveShare.
 */
package actionmenu;

public final class ReloadRunnable implements Runnable
{
    public final ActionMenuDialog dialog;

    public ReloadRunnable(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        this.dialog.activity.getFileList().reloadItems();
        this.dialog.dismiss();
    }
}
