/*
 * Handles the result of choosing an app to share the link with. On an OK result with data, it
 * builds a plain-text ACTION_SEND intent restricted to the chosen app's package. Its subject comes
 * from a string resource formatted with the app name, and its body is the link URL. It is then
 * launched through the activity's sendLinkLauncher.
 */
package ui.publiclink;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.app.Activity;
import android.content.Intent;

import com.melterio.networks.android.R;
import com.melterio.publicLink.EditPublicLinkActivity;


public final class SharePublicLinkCallback
        implements ActivityResultCallback<ActivityResult> {
    public final EditPublicLinkActivity activity;

    public SharePublicLinkCallback(EditPublicLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final Intent data = result.getData();
        // An app was picked to send the link with
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // The returned intent's component names the picked app, and setPackage sends the share
            // only to that app instead of opening another chooser.
            final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .setPackage(data.getComponent().getPackageName())
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.publicLinkEmailSubject, activity.getString(R.string.app_name)))
                    .putExtra(Intent.EXTRA_TEXT, activity.linkSettings.publicLinkUrl);
            activity.sendLinkLauncher.launch(intent);
        }
    }
}
