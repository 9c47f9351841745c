/*
 * Response callback for leaving shares. On success it removes the items from LocalFileStore,
 * dismisses the dialog and runs onSuccess, which must not be null. On error it dismisses the
 * dialog and toasts the exception's localized message.
 */
package app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.upload.LocalFileStore;

public class LeaveShareCallback
        extends NetworkClient.ResponseCallback<NetworkClient.ApiResponse> {

    public final Runnable onSuccess;
    public final BaseActivity activity;
    public final FileEntry[] items;
    public final AlertDialog dialog;

    public LeaveShareCallback(BaseActivity activity, Context context, FileEntry[] items, AlertDialog dialog, Runnable onSuccess) {
        super(context);
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onSuccess(NetworkClient.ApiResponse object) {
        // Local removal comes before the callback, so the completion code sees the updated store.
        LocalFileStore.removeItems(items);
        dialog.dismiss();
        onSuccess.run();
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        CustomToast.makeToast(activity, e.getLocalizedMessage()).show();
    }
}
