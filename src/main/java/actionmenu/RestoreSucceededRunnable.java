/*
 * Shows the restore-succeeded toast on the activity of the callback's action menu dialog.
 * ResolveSuccessRunnable posts this runnable once the followed task succeeds.
 */
package actionmenu;

import app.CustomToast;

import com.melterio.networks.android.R;

public final class RestoreSucceededRunnable implements Runnable 
{
	public final ResolveCallback task;
	
	public RestoreSucceededRunnable(final ResolveCallback task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
        CustomToast.makeToastFromResource
                (
                        this.task.dialog.activity,
                        R.string.restoreVersionSucceeded
                ).show();
	}
}
