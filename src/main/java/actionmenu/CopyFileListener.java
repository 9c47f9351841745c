package actionmenu;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

import app.portal.CopyFilesTask;
import app.upload2.UploadStatusCallback;
import app.util2.ShareUtils;
import app.files.model.FileEntry;
import app.concurrent.AppExecutors;
public final class CopyFileListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;
	
	public CopyFileListener(ActionMenuDialog dialog)
	{
        this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) 
	{
		FileBrowserActivity activity = this.dialog.activity;
        FileEntry [] files = {this.dialog.entry};
        // Copies only this entry, into the path held in ShareUtils.userRef. The task is queued on
        // AppExecutors.main and reports through UploadStatusCallback.
        String path = ShareUtils.userRef;
        UploadStatusCallback callback = new UploadStatusCallback(activity, activity, null);

        AppExecutors.main.execute(new CopyFilesTask(path, files, callback));
		this.dialog.dismiss();
	}
}
