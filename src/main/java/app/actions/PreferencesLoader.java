/*
 * Restores cached session and user data from SharedPreferences into static ShareUtils fields, and
 * the avatar image from AppStorage. Three stored JSON objects supply only their href value; a
 * missing key falls back to "{}", which gives null. The stored user info is parsed only when its
 * key exists, and any stored string that is not valid JSON makes run throw JSONException.
 */
package app.actions;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.AsyncHelper;
import app.prefs.AppStorage;
import app.util.ShareUtils;

public final class PreferencesLoader implements AsyncHelper.Task {
    public final SharedPreferences preferences;

    public PreferencesLoader(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void run() throws JSONException, IOException {
        ShareUtils.userRef = preferences.getString("--____", null);
        ShareUtils.showSharedByMe = preferences.getBoolean("________________________", false);
        ShareUtils.serverTimeOffset = preferences.getLong("____________________________", 0);
        ShareUtils.invitationMaxValidity = preferences.getInt("________________________----", 0);
        ShareUtils.cachedString = new JSONObject(preferences.getString("_______________________", "{}")).optString("href", null);
        ShareUtils.cachedLabel = new JSONObject(preferences.getString("______________________", "{}")).optString("href", null);
        ShareUtils.rootPath = new JSONObject(preferences.getString("_________________________", "{}")).optString("href", null);
        if (preferences.contains("_____________________")) {
            // The contains check keeps the null default from ever being parsed.
            ShareUtils.parseUserInfo(new JSONObject(preferences.getString("_____________________", null)));
        }
        if (AppStorage.files.exists("_____")) {
            byte[] bytes = AppStorage.files.read("_____");
            // BitmapFactory.decodeByteArray returns null if the stored bytes are not a decodable
            // image.
            ShareUtils.avatarBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
