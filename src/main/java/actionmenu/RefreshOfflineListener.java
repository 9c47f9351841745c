package actionmenu;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

import app.portal.GetLastModifiedTask;
import app.upload.UploadStatusCallback;
import app.util.ShareUtils;
import app.files.model.FileEntry;
import app.concurrent.AppExecutors;
public final class RefreshOfflineListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;
	
	public RefreshOfflineListener(ActionMenuDialog dialog)
	{
        this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) 
	{
		FileBrowserActivity activity = this.dialog.activity;
        FileEntry [] files = {this.dialog.entry};
        // Asks the portal, under ShareUtils.userRef, when this entry last changed; the task is queued
        // on AppExecutors.main and UploadStatusCallback fetches the local copy again if it did.
        String path = ShareUtils.userRef;
        UploadStatusCallback callback = new UploadStatusCallback(activity, activity, null);

        AppExecutors.main.execute(new GetLastModifiedTask(path, files, callback));
		this.dialog.dismiss();
	}
}
