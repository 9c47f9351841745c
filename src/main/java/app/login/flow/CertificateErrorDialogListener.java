package app.login.flow;

import android.content.DialogInterface;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import app.dialog.AlertDialog2;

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
		AlertDialog2.AlertDialogBuilder b = new AlertDialog2.AlertDialogBuilder(activity);
		b.setTitle(R.string.errorInfo);
		b.params.message = this.exception.getMessage();
		b.setPositiveButton(R.string.certificateErrorActionText, new LoginDialogClickListener(activity, this.action));
		b.setNegativeButton(R.string.cancel, null);
		b.show();
	}
}
