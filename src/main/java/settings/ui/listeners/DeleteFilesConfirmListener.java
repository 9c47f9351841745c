/*
 * Runs when the user confirms deletion. It empties the in-memory file list, saves that empty
 * state, deletes a stored entry, shows a zero size and then disables the remove control.
 */
package settings.ui.listeners;

import android.content.DialogInterface;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.melterio.settings.OfflineAccessActivity;

import app.prefs.AppStorage;
import app.upload.LocalFileStore;

public final class DeleteFilesConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final TextView sizeText;
    public final TextView removeText;
    public final OfflineAccessActivity activity;

    public DeleteFilesConfirmListener(OfflineAccessActivity activity, TextView size, TextView remove) {
        this.activity = activity;
        this.sizeText = size;
        this.removeText = remove;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // clear the local file store
        LocalFileStore.items.clear();
        // Saving straight after clearing writes out the emptied list rather than the earlier
        // contents.
        LocalFileStore.save();
        AppStorage.files.delete("___");
        // reset UI
        sizeText.setText(R.string.zeroBytes);
        // disable remove button
        removeText.setEnabled(false);
        // The secondary text colour makes the disabled remove text look inactive as well as being
        // unclickable.
        removeText.setTextColor(activity.getColor(R.color.textSecondaryColor));
    }
}
