/*
 * Handles the upload picture option of the create sheet: it dismisses the sheet and asks the
 * activity to take a picture, passing the activity itself as the argument.
 */
package app.browser.navigation;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.io.IOException;
import java.util.Objects;

public final class UploadPictureClickListener implements View.OnClickListener {
    public final BaseLocation fragment;
    public final BottomSheetDialog dialog;

    public UploadPictureClickListener(BaseLocation baseLocation, BottomSheetDialog baseDialog) {
        this.fragment = baseLocation;
        this.dialog = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        BaseLocation baseLocation = this.fragment;
        Objects.requireNonNull(baseLocation);
        this.dialog.dismiss();
        try {
            FileBrowserActivity fileBrowserActivity = baseLocation.activity;
            fileBrowserActivity.takePicture(fileBrowserActivity);
        } catch (IOException e) {
            // takePicture declares IOException; it is rethrown unchecked, so a failure propagates
            // out of the click handler.
            throw new RuntimeException(e);
        }
    }
}
