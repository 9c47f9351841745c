/*
 * On a dialog click, asks for read access to external storage unless that access is already
 * granted.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public final class StoragePermissionListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public StoragePermissionListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 24 is what the permission result callback receives to tell this request
            // apart.
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
        }
    }
}
