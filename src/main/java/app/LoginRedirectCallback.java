/*
 * Sends the user to the login screen in a fresh task and ends this activity. Result codes 2 and 3
 * also reset app data, and code 2 adds a boolean extra.
 */
package app;

import android.content.Intent;

import com.melterio.login.LoginActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
public final class LoginRedirectCallback implements ActivityResultCallback<ActivityResult> {

    public final BaseActivity activity;

    public LoginRedirectCallback(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        BaseActivity activity = this.activity;
        int code = result.getResultCode();

        if (code == 2 || code == 3) {
            activity.resetAppData();
        }

        Intent intent = new Intent(activity, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (code == 2) {
            intent.putExtra("__", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }
}
