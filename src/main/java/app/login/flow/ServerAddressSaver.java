/*
 * Accepts an unverified server by setting PinningConfig.acceptedHost to the address and storing a
 * true flag in the activity preferences.
 */
package app.login.flow;

import app.security.PinningConfig;
public final class ServerAddressSaver implements Runnable {

	public final PublicInfoCallback callback;
	public final String address;

	public ServerAddressSaver(PublicInfoCallback callback, String address) {
		this.callback = callback;
		this.address = address;
	}

	@Override
	public final void run() {
		PinningConfig.acceptedHost = address;
		callback.activity.prefs.edit().putBoolean("_________________", true).apply();
	}
}
