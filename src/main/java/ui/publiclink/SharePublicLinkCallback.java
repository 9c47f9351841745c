package ui.publiclink;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.Intent;

import com.melterio.networks.android.R;
import com.melterio.publicLink.EditPublicLinkActivity;


/**
 * Sends the link URL as plain text to the app picked by the user.
 */
public final class SharePublicLinkCallback
        implements ActivityResultCallback<ActivityResult> {
    public final EditPublicLinkActivity activity;

    public SharePublicLinkCallback(EditPublicLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final Intent data = result.getData();
        // -1 is Activity.RESULT_OK: an app was picked to send the link with
        if (result.getResultCode() == -1 && data != null) {
            // setPackage limits the SEND intent to the picked app's package, so no second chooser
            // appears.
            final Intent intent = new Intent("android.intent.action.SEND").setType("text/plain")
                    .setPackage(data.getComponent().getPackageName())
                    .putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.publicLinkEmailSubject, activity.getString(R.string.app_name)))
                    .putExtra("android.intent.extra.TEXT", activity.linkSettings.publicLinkUrl);
            activity.sendLinkLauncher.launch(intent);
        }
    }
}
