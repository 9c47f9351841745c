/*
 * Shows a prepared message as a toast on the task's activity. RenameRunnable builds the text and
 * posts this runnable through AppExecutors.post, and the toast is shown from there.
 */
package actionmenu;

import app.CustomToast;

public final class ShowToastRunnable implements Runnable
{
    public final ActionMenuDialog.ActionMenuTask task;

    public final String message;

    public ShowToastRunnable(ActionMenuDialog.ActionMenuTask task, String message)
    {
        this.task = task;
        this.message = message;
    }

    @Override
    public final void run()
    {
        final ActionMenuDialog.ActionMenuTask task = this.task;
        final String message = this.message;

        CustomToast.makeToast(task.dialog.activity, message).show();
    }
}
