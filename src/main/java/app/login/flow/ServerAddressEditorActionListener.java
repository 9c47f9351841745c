/*
 * Submits the server address on any keyboard action from the address field; returning false leaves
 * the event to default handling.
 */
package app.login.flow;

import android.view.KeyEvent;
import android.widget.TextView;

public final class ServerAddressEditorActionListener implements TextView.OnEditorActionListener {

	public final ServerAddressFragment fragment;

	public ServerAddressEditorActionListener(ServerAddressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		fragment.next();
		return false;
	}
}
