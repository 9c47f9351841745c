/*
 * Confirm handler for leaving shares. On click it shows a non-cancelable dialog that holds only a
 * spinner, then queues LeaveShareTask for the chosen entries on the main executor. The spinner
 * dialog, the entries and onConfirm are handed to LeaveShareCallback, so the callback holds all of
 * them when the task reports back.
 */
package app;

import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.melterio.networks.android.R;

import androidx.appcompat.app.AlertDialog;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.portal.LeaveShareTask;
public final class LeaveShareConfirmListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;
    public final FileEntry[] items;
    public final Runnable onConfirm;

    public LeaveShareConfirmListener(BaseActivity activity, FileEntry[] items, Runnable onConfirm) {
        this.activity = activity;
        this.items = items;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity activity = this.activity;
        FileEntry[] items = this.items;

        Runnable onConfirm = this.onConfirm;

        ProgressBar spinner = new ProgressBar(activity);

        // The same sideMargin dimension pads all four sides so the spinner is not flush against
        // the dialog edges.
        int sideMargin = activity.getResources().getDimensionPixelSize(R.dimen.sideMargin);
        spinner.setPaddingRelative(sideMargin, sideMargin, sideMargin, sideMargin);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.savingProgress);
        builder.setView(spinner);
        builder.setCancelable(false);
        // show() builds and displays the dialog in one call; the returned instance is the one the
        // callback receives.
        AlertDialog progress = builder.show();

        LeaveShareCallback callback = new LeaveShareCallback(activity, activity, items, progress, onConfirm);
        AppExecutors.main.execute(new LeaveShareTask(items, callback));
    }
}
