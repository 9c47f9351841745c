/*
 * Opens a downloaded file in another app through a content URI from MelterioFileProvider. Android
 * package archives go to the system installer with read access. Any other type is sent as a view
 * intent, with write access added only when grantWrite is set, and a dialog explains when no app
 * can handle it.
 */
package app.preview;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melterio.networks.android.R;
import com.melterio.providers.MelterioFileProvider;

import java.io.File;

import app.BaseActivity;

public final class OpenFileCallback implements FileOpener.FileReadyCallback {
    public final String mimeType;
    public final BaseActivity activity;
    public final File file;
    public final boolean grantWrite;

    public OpenFileCallback(final String mimeType, final BaseActivity activity,
                            final File file, final boolean grantWrite) {
        this.mimeType = mimeType;
        this.activity = activity;
        this.file = file;
        this.grantWrite = grantWrite;
    }

    @Override
    public final void onFileReady(final File file) {
        final String mimeType = this.mimeType;
        final Activity activity = this.activity;
        // The file opened is the one stored at construction; the argument passed to onFileReady is
        // not read.
        final File asset = this.file;
        final boolean grantWrite = this.grantWrite;
        if ("application/vnd.android.package-archive".equals(mimeType)) {
            final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(MelterioFileProvider.getUriForFile(activity, asset), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } else {
            try {
                final Uri fileUri = MelterioFileProvider.getUriForFile(activity, asset);
                // For example, grantWrite true yields the new task flag plus the read and write
                // grants; false leaves the write bit as zero.
                final int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | (grantWrite ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(fileUri).addFlags(flags));
            } catch (final ActivityNotFoundException e) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.openInNoAppMessagePart1);
                builder.setMessage(R.string.openInNoAppMessagePart2);
                builder.show();
            }
        }
    }
}
