/*
 * Handles the upload file option of the create sheet. It dismisses the sheet, then builds a
 * GET_CONTENT intent that accepts any MIME type and starts it through the activity's upload
 * launcher. When no installed app can handle that intent, a toast saying files cannot be selected
 * is shown instead.
 */
package app.browser.navigation;

import android.content.Intent;
import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import app.CustomToast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.Objects;

public final class UploadFileClickListener implements View.OnClickListener {
    public final BaseLocation fragment;
    public final BottomSheetDialog dialog;

    public UploadFileClickListener(BaseLocation baseLocation, BottomSheetDialog baseDialog) {
        this.fragment = baseLocation;
        this.dialog = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        BaseLocation baseLocation = this.fragment;
        Objects.requireNonNull(baseLocation);
        this.dialog.dismiss();
        FileBrowserActivity fileBrowserActivity = baseLocation.activity;
        Objects.requireNonNull(fileBrowserActivity);
        Intent intent = new Intent("android.intent.action.GET_CONTENT").setType("*/*");
        // resolveActivity returns null when no activity matches; launching then would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(fileBrowserActivity.getPackageManager()) != null) {
            fileBrowserActivity.uploadLauncher.launch(intent, null);
        } else {
            CustomToast.makeToast(fileBrowserActivity, fileBrowserActivity.getString(R.string.cannotSelectFiles)).show();
        }
    }
}
