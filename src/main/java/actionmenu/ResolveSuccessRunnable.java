/*
 * Posts a RestoreSucceededRunnable through AppExecutors.post instead of showing the success toast
 * itself.
 */
package actionmenu;

import app.concurrent.AppExecutors;
public final class ResolveSuccessRunnable implements Runnable 
{
	public final ResolveCallback task;
	
	public ResolveSuccessRunnable(final ResolveCallback task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
		AppExecutors.post(new RestoreSucceededRunnable(this.task));
	}
}
