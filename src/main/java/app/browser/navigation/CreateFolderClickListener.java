/*
 * Handles the create folder option in the sheet from BaseLocation.showCreateMenu: it asks the
 * activity to create a folder under the location's current href, then dismisses the sheet.
 */
package app.browser.navigation;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
public final class CreateFolderClickListener implements View.OnClickListener {
    public final BaseLocation fragment;
    public final BottomSheetDialog dialog;

    public CreateFolderClickListener(BaseLocation baseLocation, BottomSheetDialog baseDialog) {
        this.fragment = baseLocation;
        this.dialog = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        BaseLocation baseLocation = this.fragment;
        baseLocation.activity.createFolder(baseLocation.location.href);
        this.dialog.dismiss();
    }
}
