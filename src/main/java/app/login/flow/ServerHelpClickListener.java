package app.login.flow;

import android.view.View;

import com.melterio.networks.android.R;

import app.dialog.AlertDialog2;

public final class ServerHelpClickListener implements View.OnClickListener {

	public final ServerAddressFragment fragment;

	public ServerHelpClickListener(ServerAddressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog2.AlertDialogBuilder b = new AlertDialog2.AlertDialogBuilder(fragment.activity);
		final int messageId = R.string.loginAddressHelpMessage;
		b.setMessage(messageId);
		b.setPositiveButton(R.string.ok, null);
		b.show();
	}
}
