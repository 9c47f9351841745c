/*
 * Runnable that pushes one download progress snapshot into a progress dialog's bar and text views.
 * Each instance carries one fixed value, so a new one is built for each update. Below 100 it shows
 * a determinate bar with the title and size text; at 100 or above it switches to an indeterminate
 * bar with the processing title.
 */
package app.preview;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melterio.networks.android.R;

import app.BaseActivity;

public final class DownloadProgressUpdater implements Runnable {
    public final FileOpener.ProgressInfo progressInfo;
    public final int progressValue;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final TextView percentView;
    public final BaseActivity activity;
    public final String fileName;

    public DownloadProgressUpdater(final FileOpener.ProgressInfo progressInfo,
                                   final int progressValue,
                                   final ProgressBar progressBar,
                                   final TextView titleView,
                                   final TextView percentView,
                                   final BaseActivity activity,
                                   final String fileName) {
        this.progressInfo = progressInfo;
        this.progressValue = progressValue;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.percentView = percentView;
        this.activity = activity;
        this.fileName = fileName;
    }


    @Override
    public final void run() {
        final FileOpener.ProgressInfo progressInfo = this.progressInfo;
        final int progressValue = this.progressValue;
        final ProgressBar progressBar = this.progressBar;
        final TextView titleView = this.titleView;
        final TextView percentView = this.percentView;
        final Activity activity = this.activity;
        final String fileName = this.fileName;
        if (progressValue < 100) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progressValue);
            // The title is compared before it is set, so an unchanged title is not rewritten on
            // every update.
            if (!titleView.getText().equals(progressInfo.title)) {
                titleView.setText(progressInfo.title);
            }
            // The downloaded string receives, in order, the file name, the downloaded size, the
            // total size and the percent value.
            percentView.setText(activity
                    .getString(R.string.downloaded, fileName, progressInfo.downloadedSize,
                            progressInfo.totalSize, progressValue));
        } else {
            // At 100 or above, percentView keeps whatever text the last update set; only the bar
            // and the title change.
            progressBar.setIndeterminate(true);
            titleView.setText(R.string.processing);
        }
    }
}
