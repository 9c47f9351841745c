/*
 * Receives the background result and hands it to ShareUtils.shareFile with the settings activity.
 * The result must be a File, as LogsFileProvider returns, or the cast fails.
 */
package settings.ui.listeners;

import com.melterio.settings.SettingsActivity;

import java.io.File;

import app.async.AsyncHelper;
import app.util.ShareUtils;

public final class ShareLogsCallback implements AsyncHelper.ResultCallback {
    public final SettingsActivity activity;

    public ShareLogsCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        ShareUtils.shareFile(activity, (File) result);
    }
}
