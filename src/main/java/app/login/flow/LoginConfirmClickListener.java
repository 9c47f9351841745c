/*
 * Dialog button handler that runs the given action first and then calls next() on the activity's
 * current fragment, so the step is retried after the action has taken effect.
 */
package app.login.flow;

import android.content.DialogInterface;

import com.melterio.login.LoginActivity;

public final class LoginConfirmClickListener implements DialogInterface.OnClickListener {

	public final LoginActivity activity;
	public final Runnable action;

	public LoginConfirmClickListener(LoginActivity activity, Runnable action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.action.run();
		activity.fragment.next();
	}
}
