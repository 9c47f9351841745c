/*
 * Handles the response to folder creation started by BaseFileFragment.createFolder. On success it
 * reloads the current list, closes the progress dialog and opens the new folder through the
 * controller, using an entry built here from the parent path and name. On error it closes the
 * dialog and shows the exception's localized message, or its toString when that is null, as a
 * toast.
 */
package app.actions;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.net.Uri;

import app.CustomToast;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
public class NewFolderCallback extends NetworkClient.ResponseCallback {

    public final BaseFileFragment fragment;
    public final AlertDialog dialog;
    public final String parentPath;
    public final String folderName;

    public NewFolderCallback(BaseFileFragment fragment, Context context, AlertDialog dialog, String parentPath, String folderName) {
        super(context);
        this.fragment = fragment;
        this.dialog = dialog;
        this.parentPath = parentPath;
        this.folderName = folderName;
    }

    @Override
    public void onSuccess(Object data) {
        fragment.getFileList().reloadItems();
        dialog.dismiss();
        FileEntry entry = new FileEntry();
        entry.folder = true;
        // The name is URI-encoded into the href, so "New folder" under "/p" becomes
        // "/p/New%20folder", while name keeps the plain text.
        entry.href = parentPath + "/" + Uri.encode(folderName);
        entry.scope = "Personal";
        entry.name = folderName;
        fragment.controller.onItemClick(entry, null, -1);
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        String result = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        CustomToast.makeToast(fragment, result).show();
    }
}
