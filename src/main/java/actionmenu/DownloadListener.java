/*
 * Marks the menu entry for offline use through LocalFileStore and shows a downloading toast. It
 * then reloads the file list so the entry's new state shows. The dialog is dismissed last, after
 * its activity has been used.
 */
package actionmenu;

import android.view.View;

import com.melterio.networks.android.R;

import app.CustomToast;
import app.upload.LocalFileStore;

public final class DownloadListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public DownloadListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        LocalFileStore.makeOffline(this.dialog.activity, null, this.dialog.entry);

        CustomToast.makeToastFromResource
            (
                this.dialog.activity,
                R.string.downloading
            )
            .show();
        
        this.dialog.activity.getFileList().reloadItems();
        this.dialog.dismiss();
    }
}
