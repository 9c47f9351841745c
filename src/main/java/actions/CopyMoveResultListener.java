package actions;

import android.app.Activity;

import androidx.activity.result.ActivityResult;

import com.melterio.browser.activities.FileBrowserActivity;

import app.ActivityResultConsumer;

/**
 * Receives the folder chosen in SelectFolderActivity for copying or moving items and starts the
 * operation; a cancelled pick does nothing.
 */
public final class CopyMoveResultListener implements ActivityResultConsumer {
    public final FileBrowserActivity activity;

    public CopyMoveResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void consume(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.startCopyOrMove(result.getData());
        }
    }
}
