/*
 * Opens a second alert dialog that shows the exception's message when a button of an earlier
 * dialog is clicked. Its positive button hands the stored action to a LoginDialogClickListener,
 * which runs the action and then retries the current login step; cancel only dismisses.
 */
package app.login.flow;

import android.content.DialogInterface;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import androidx.appcompat.app.AlertDialog;
public final class CertificateErrorDialogListener implements DialogInterface.OnClickListener {

	public final LoginActivity activity;
	public final Runnable action;
	public final Exception exception;

	public CertificateErrorDialogListener(LoginActivity activity, Runnable action, Exception exception) {
		this.activity = activity;
		this.action = action;
		this.exception = exception;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.errorInfo);
		b.setMessage(this.exception.getMessage());
		b.setPositiveButton(R.string.certificateErrorActionText, new LoginDialogClickListener(activity, this.action));
		b.setNegativeButton(R.string.cancel, null);
		b.show();
	}
}
