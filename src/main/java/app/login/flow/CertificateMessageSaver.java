/*
 * Saves the message of the exception's cause, both in PinningConfig.certificateError and in the
 * activity preferences.
 */
package app.login.flow;

import app.security.PinningConfig;
public final class CertificateMessageSaver implements Runnable {

	public final PublicInfoCallback callback;
	public final Exception exception;

	public CertificateMessageSaver(PublicInfoCallback callback, Exception exception) {
		this.callback = callback;
		this.exception = exception;
	}

	@Override
	public final void run() {
		// Needs a non-null cause; PublicInfoCallback creates this saver only when the cause is a
		// CertificateException.
		String msg = exception.getCause().getMessage();
		PinningConfig.certificateError = msg;
		callback.activity.prefs.edit()
				.putString("_________________________---", msg)
				.apply();
	}
}
