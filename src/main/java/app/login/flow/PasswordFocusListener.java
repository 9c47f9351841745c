/*
 * Hides the password again whenever the password field loses focus, with the same toggle reset
 * that CredentialsFragment.next() uses, so a revealed password does not stay visible.
 */
package app.login.flow;

import android.view.View;

public final class PasswordFocusListener implements View.OnFocusChangeListener {

	public final CredentialsFragment fragment;

	public PasswordFocusListener(CredentialsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// re-enabling the toggle resets the password to hidden
			fragment.passwordLayout.setPasswordVisibilityToggleEnabled(false);
			fragment.passwordLayout.setPasswordVisibilityToggleEnabled(true);
		}
	}
}
