/*
 * Result callback for PublicLinksActivity: the list stays open only when the launched screen
 * reports success.
 */
package ui.publiclink;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import com.melterio.publicLink.PublicLinksActivity;

/**
 * Closes the list screen for every result except RESULT_OK.
 */
public final class PublicLinksResultCallback
        implements ActivityResultCallback<ActivityResult> {
    public final PublicLinksActivity activity;

    public PublicLinksResultCallback(PublicLinksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // RESULT_CANCELED, which a back press returns by default, also closes the list.
        if (result.getResultCode() != Activity.RESULT_OK) {
            activity.finish();
        }
    }
}
