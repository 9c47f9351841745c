/*
 * Asks for confirmation before deleting all local files. A click opens an alert dialog whose
 * remove button passes the same activity and both text views to DeleteFilesConfirmListener, which
 * does the deletion.
 */
package settings.ui.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melterio.networks.android.R;
import com.melterio.settings.OfflineAccessActivity;

public final class DeleteFilesClickListener implements android.view.View.OnClickListener {
    public final TextView sizeView;
    public final TextView removeView;
    public final OfflineAccessActivity activity;

    public DeleteFilesClickListener(OfflineAccessActivity activity, TextView size, TextView remove) {
        this.activity = activity;
        this.sizeView = size;
        this.removeView = remove;
    }

    @Override
    public void onClick(View v) {
        // The cancel button has a null listener, so choosing it only dismisses the dialog and
        // nothing is deleted.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.areYouSure).setMessage(R.string.deleteAllFilesMessage)
                .setPositiveButton(R.string.remove, new DeleteFilesConfirmListener(activity, sizeView, removeView))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
