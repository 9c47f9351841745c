/*
 * Logs the user out after confirmation. It queues the logout task on the main executor, resets app
 * data, then opens the login screen as a fresh task.
 */
package settings.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.melterio.login.LoginActivity;
import com.melterio.settings.SettingsActivity;

import app.concurrent.AppExecutors;
import app.portal.LogoutTask;

public final class LogoutConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public LogoutConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        AppExecutors.main.execute(LogoutTask.INSTANCE);
        activity.resetAppData();

        // The new-task and clear-task flags drop the existing back stack, so going back from login
        // does not return to settings.
        Intent intent = new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
