/*
 * When the network is available, refreshes the navigation items and then the session. It fetches
 * session info, then service info with the user's details and, when the settings name one, the
 * avatar, storing each result in ShareUtils. A SessionUpdateListener gets the outcome: onComplete
 * only when both requests return 200, onFailure with a short message for the first non-200 status,
 * and a posted ErrorCallbackTask for any exception. With no network it does nothing.
 */
package app.actions;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.melterio.browser.activities.FileBrowserActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import app.log.LogUtil;
import app.portal.ErrorCallbackTask;
import app.portal.NetworkClient;
import app.util.ShareUtils;

public final class SessionUpdateTask implements AsyncHelper.Task {

    public final FileBrowserActivity activity;
    public final SharedPreferences preferences;

    public SessionUpdateTask(FileBrowserActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        if (activity.networkAvailable) {
            try {
                // A failure here is only logged; the session update below still runs.
                activity.requestNavigationItems();
            } catch (IOException | JSONException e) {
                LogUtil.log("FileBrowserActivity", "error getting navigation items: " + e);
            }
            com.melterio.browser.activities.SessionUpdateListener sessionCallback = new com.melterio.browser.activities.SessionUpdateListener(activity, preferences);
            LogUtil.log(NetworkClient.TAG, "updateSession");
            try {
                String error;
                NetworkClient.ApiResponse sessionDetails = NetworkClient.fetchSessionInfo();
                // Only status 200 counts as success, and service info is requested only after
                // session info succeeds.
                if (sessionDetails.statusCode == 200) {
                    ShareUtils.parseSession(new JSONObject(new String(sessionDetails.body)));
                    NetworkClient.ApiResponse settings = NetworkClient.fetchServiceInfo();
                    if (settings.statusCode == 200) {
                        JSONObject json = new JSONObject(new String(settings.body));
                        ShareUtils.parseUserInfo(json);
                        // The avatar is requested only when the settings name one; otherwise the
                        // earlier bitmap stays.
                        if (json.has("userAvatarName")) {
                            byte[] avatarResponse = NetworkClient.fetchAvatar(json.getString("userAvatarName"));
                            ShareUtils.avatarBitmap = BitmapFactory.decodeByteArray(avatarResponse, 0, avatarResponse.length);
                        }

                        sessionCallback.onComplete();
                        return;
                    } else {
                        error = "Error user settings";
                    }
                } else {
                    error = "Error session info";
                }
                // onFailure is called directly on this task's thread, while exceptions reach the
                // listener through a posted ErrorCallbackTask.
                sessionCallback.onFailure(error);
            } catch (Exception e) {
                AppExecutors.post(new ErrorCallbackTask(sessionCallback, e));
            }
        }
    }
}
