/*
 * Handles the result of a session update: on completion it writes session and user data to
 * preferences, saves the avatar and posts an ActivityRefreshTask; on failure it shows the reason
 * as a toast.
 */
package com.melterio.browser.activities;

import android.content.SharedPreferences;

import com.melterio.networks.android.R;

import app.NoOpRunnable;
import app.CustomToast;

import app.actions.ActivityRefreshTask;

import app.text.StringHelper;
import app.concurrent.AppExecutors;
import org.json.JSONException;

import app.util.ShareUtils;

import app.portal.NetworkClient;
/**
 * Reloads the session data on completion and shows the failure reason otherwise.
 */
public class SessionUpdateListener implements NetworkClient.ResultListener {
    public final FileBrowserActivity activity;

    public final SharedPreferences preferences;

    public SessionUpdateListener(final FileBrowserActivity fileBrowser, final SharedPreferences pr) {
        this.activity = fileBrowser;
        this.preferences = pr;
    }

    @Override
    public void onComplete() {
        ShareUtils.saveSessionPrefs(preferences);
        ShareUtils.saveAvatarToFile();
        try {
            // User prefs are parsed from JSON, so only this step can fail; its dialog does not
            // stop the refresh below.
            ShareUtils.saveUserPrefs(preferences);
        } catch (final JSONException e) {
            StringHelper.logJsonError("error when trying to update session: ", e, "FileBrowserActivity");
            activity.showConfirmDialog(R.string.error_message_title,
                    R.string.error_message_update_session,
                    R.string.error_message_action_button,
                    NoOpRunnable.INSTANCE);
        }

        // The refresh is posted rather than run directly.
        AppExecutors.post(new ActivityRefreshTask(this));
    }

    @Override
    public void onFailure(String reason) {
        CustomToast.makeToast(activity, reason).show();
    }
}
