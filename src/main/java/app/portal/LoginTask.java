/*
 * Runs the sign-in sequence as blocking calls on the running thread: login, saving the cookie,
 * updating mobile info, session info, service info and an optional avatar download. The first
 * non-OK status stops the chain and reports a message naming that step through onFailure. Parsed
 * session data, user data and the avatar are stored in static ShareUtils fields.
 */
package app.portal;

import static app.portal.NetworkClient.fetchAvatar;
import static app.portal.NetworkClient.fetchServiceInfo;
import static app.portal.NetworkClient.fetchSessionInfo;
import static app.portal.NetworkClient.login;
import static app.portal.NetworkClient.saveSessionCookie;
import static app.portal.NetworkClient.updateMobileInfo;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import app.concurrent.AppExecutors;
import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResultListener;
import app.util.ShareUtils;

public final class LoginTask implements Runnable
{
    private final ResultListener callback;

    public LoginTask(ResultListener callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            ApiResponse response = login();
            if (response.statusCode != HttpURLConnection.HTTP_OK)
            {
                callback.onFailure("Error credentials");
                return;
            }

            // The cookie is saved before any later step runs, and it stays saved even when a later
            // step fails.
            saveSessionCookie(response);

            response = updateMobileInfo();
            if (response.statusCode != HttpURLConnection.HTTP_OK)
            {
                callback.onFailure("Error update mobile info");
                return;
            }

            response = fetchSessionInfo();
            if (response.statusCode != HttpURLConnection.HTTP_OK)
            {
                callback.onFailure("Error session info");
                return;
            }

            // Bodies are decoded with the platform default charset. Malformed JSON throws
            // JSONException, which is caught below.
            ShareUtils.parseSession(new JSONObject(new String(response.body)));

            response = fetchServiceInfo();
            if (response.statusCode != HttpURLConnection.HTTP_OK)
            {
                callback.onFailure("Error user settings");
                return;
            }

            JSONObject userInfo = new JSONObject(new String(response.body));
            ShareUtils.parseUserInfo(userInfo);

            if (userInfo.has("userAvatarName"))
            {
                // The avatar is fetched only when the user info names one. If the bytes are not a
                // decodable image, decodeByteArray leaves avatarBitmap null.
                byte[] avatarBytes = fetchAvatar(userInfo.getString("userAvatarName"));
                ShareUtils.avatarBitmap = BitmapFactory
                        .decodeByteArray(avatarBytes, 0, avatarBytes.length);
            }

            // Success is posted through AppExecutors, whereas each failure calls onFailure
            // directly on the thread running this task.
            Runnable callbackSuccess = callback::onComplete;
            AppExecutors.post(callbackSuccess);
        }
        catch (IOException | JSONException | ParseException e)
        {
            // Exception types other than these three are not caught and end run abnormally.
            callback.onFailure(e.getMessage());
        }
    }
}
