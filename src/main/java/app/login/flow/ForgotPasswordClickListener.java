/*
 * Opens ForgotPasswordActivity when the forgot-password link is tapped; the login activity is not
 * finished, so pressing back returns to it.
 */
package app.login.flow;

import android.content.Intent;
import android.view.View;

import com.melterio.login.ForgotPasswordActivity;

public final class ForgotPasswordClickListener implements View.OnClickListener {

	public final CredentialsFragment fragment;

	public ForgotPasswordClickListener(CredentialsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.activity.startActivity(new Intent(fragment.activity, ForgotPasswordActivity.class));
	}
}
