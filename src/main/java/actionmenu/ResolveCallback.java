/*
 * Progress callback for a conflict-resolution request made from the action menu.
 */
package actionmenu;

import android.util.Pair;

import app.BaseActivity;
import app.CustomToast;
import app.portal.NetworkClient;
public class ResolveCallback extends NetworkClient.ProgressCallback
{
	public final ActionMenuDialog dialog;
	
	public ResolveCallback(ActionMenuDialog dialog, BaseActivity activity, int requestId)
	{
		super(activity, requestId);
		this.dialog = dialog;
	}
	
    @Override
	public void onSuccess(Object value) 
	{
		@SuppressWarnings("unchecked")
		Pair<String, NetworkClient.UserCommand> response = (Pair<String, NetworkClient.UserCommand>) value;
		// The value must be a Pair of a String and a UserCommand, or the cast fails. The activity
		// follows that task with this callback and runs ResolveSuccessRunnable when the task ends.
		this.dialog.activity.followTask(response.first, response.second, this, new ResolveSuccessRunnable(this));
	}

	@Override
	public void onError(Exception e)
	{
		// Closes the progress dialog before showing the exception's message as a toast.
		this.progressDialog.dismiss();
		CustomToast.makeToast(this.dialog.activity, e.getLocalizedMessage()).show();
	}
}
