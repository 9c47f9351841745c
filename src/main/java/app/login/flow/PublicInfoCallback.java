/*
 * Handles the public-info response for the server address step. On success it saves the address
 * and the SSO flag, then opens SsoLoginActivity or moves to CredentialsFragment. On error it hides
 * loading and picks one of three reactions: a certificate dialog whose accept action is
 * ServerAddressSaver, one whose accept action is CertificateMessageSaver, or a toast.
 */
package app.login.flow;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melterio.login.LoginActivity;
import com.melterio.login.SsoLoginActivity;
import com.melterio.networks.android.R;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

import app.CustomToast;
import app.log.LogUtil;
import app.security.PinningConfig;
import app.portal.NetworkClient;
public class PublicInfoCallback extends NetworkClient.ResponseCallback {

	public final LoginActivity activity;
	public final String serverAddress;

	public PublicInfoCallback(LoginActivity activity, Context context, String serverAddress) {
		super(context);
		this.activity = activity;
		this.serverAddress = serverAddress;
	}

	@Override
	public void onSuccess(Object object) {
		JSONObject jsonObject = (JSONObject) object;
		// optBoolean yields false when the field is missing, so such servers go to the credentials
		// step.
		boolean hasWebSSO = jsonObject.optBoolean("hasWebSSO");

		activity.prefs.edit()
				.putString("-----_", serverAddress)
				.putBoolean("__________________", hasWebSSO)
				.apply();

		activity.setLoadingVisible(false);

		if (hasWebSSO) {
			Intent intent = new Intent(activity, SsoLoginActivity.class).putExtra("_", serverAddress);
			activity.ssoLauncher.launch(intent, null);
			return;
		}
		activity.showFragment(new CredentialsFragment());
	}

	@Override
	public void onError(Exception exception) {
		String tag = LoginActivity.TAG;
		LogUtil.log(tag, "publicInfo Error");
		activity.setLoadingVisible(false);
		// Must be checked before the SSLException branch, since SSLPeerUnverifiedException is a
		// subclass of SSLException.
		if (exception instanceof SSLPeerUnverifiedException) {
			LogUtil.log(tag, exception.getMessage());
			LoginActivity.showCertificateErrorDialog(
				activity, new ServerAddressSaver(this, this.serverAddress), exception
			);
			return;
		}
		Toast toast;
		if (exception instanceof SSLException && exception.getCause() instanceof CertificateException)  {
			// With pinning enforced, a certificate failure cannot be accepted from a dialog; only
			// the public key error toast is shown.
			if (!PinningConfig.isPinningEnforced()) {
				LoginActivity.showCertificateErrorDialog(
						activity, new CertificateMessageSaver(this, exception), exception
				);
				return;
			}
			toast = CustomToast.makeToastFromResource(activity, R.string.publicKeyErrorMessage);
		} else {
			// A SessionExpiredException is shown as the no-internet title; any other error shows
			// its localized message.
			String message = exception instanceof NetworkClient.SessionExpiredException ?
					activity.getString(R.string.no_internet_connection_title) :
					exception.getLocalizedMessage();
			toast = CustomToast.makeToast(activity, message);
		}
		toast.show();
	}
}
