/*
 * Submits the credentials on any keyboard action from the password field; returning false leaves
 * the event unconsumed so default handling still runs.
 */
package app.login.flow;

import android.view.KeyEvent;
import android.widget.TextView;

public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

	public final CredentialsFragment fragment;

	public PasswordEditorActionListener(CredentialsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		fragment.next();
		return false;
	}
}
