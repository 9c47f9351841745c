/*
 * Receives the device registration result. On success it stores the returned device UID and shared
 * secret, makes them NetworkClient's credentials and starts the full login; on error it hides
 * loading and shows the message as a toast.
 */
package app.login.flow;

import android.content.Context;

import com.melterio.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.CustomToast;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;

public class RegisterCallback extends NetworkClient.ResponseCallback {

    public final LoginActivity activity;

    public RegisterCallback(LoginActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) throws JSONException {
        JSONObject jsonObject = (JSONObject) object;
        // getString throws JSONException if either field is missing, before anything is stored.
        String deviceUid = jsonObject.getString("deviceUID");
        String sharedSecret = jsonObject.getString("sharedSecret");

		FilePrefs.PrefsEditor editor = (FilePrefs.PrefsEditor) FilePrefs.instance.edit();
		editor.pending.put("---___", deviceUid);
		editor.pending.put("----__", sharedSecret);
		editor.apply();

        // Set before startFullLogin is called, so they are in place when it runs.
        NetworkClient.username = deviceUid;
        NetworkClient.password = sharedSecret;
        activity.startFullLogin();
    }

    @Override
    public void onError(Exception exception) {
        activity.setLoadingVisible(false);
        String errorMessage = exception.getLocalizedMessage();
        CustomToast.makeToast(activity, errorMessage).show();
    }
}
