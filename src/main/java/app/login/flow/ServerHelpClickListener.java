/*
 * Shows a dialog with the server address help text when the help button is tapped; the OK button
 * has no listener, so it only dismisses the dialog.
 */
package app.login.flow;

import android.view.View;

import com.melterio.networks.android.R;

import androidx.appcompat.app.AlertDialog;
public final class ServerHelpClickListener implements View.OnClickListener {

	public final ServerAddressFragment fragment;

	public ServerHelpClickListener(ServerAddressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder b = new AlertDialog.Builder(fragment.activity);
		final int messageId = R.string.loginAddressHelpMessage;
		b.setMessage(messageId);
		b.setPositiveButton(R.string.ok, null);
		b.show();
	}
}
