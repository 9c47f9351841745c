/*
 * Applies a result from the collaborator editor to one of the sharing fragment's two collaborator
 * lists. Only an OK result that carries data changes anything. A boolean extra picks either the
 * newly added list or the shared-with list. The returned JSON is then stored at the returned
 * position, or that position is removed when no JSON came back, and the list is redrawn.
 */
package app.collaboration;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.melterio.collaboration.CollaborationActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles resulting data from Collaborator Editor activity.
 * The data is either the JSON definition of the existing collaborator, or null
 * if the collaborator was marked for deletion.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    public final CollaborationActivity activity;

    public ActivityResultHandler(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        CollaborationActivity activity = this.activity;
        Intent rd = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && rd != null) {

            // Any accepted edit, including a removal, counts as an unsaved change.
            activity.sharingFragment.setSaveEnabled(true); // enable Save button

            // These are the same extra keys that EditCollaboratorClickListener puts on the
            // launching intent. A missing position falls back to -1.
            int collaboratorPos = rd.getIntExtra("__", -1);
            boolean isInvite = rd.getBooleanExtra("___", false);
            CollaboratorAdapter ca = isInvite ? activity.sharingFragment.newlyAddedAdapter: activity.sharingFragment.sharedWithAdapter;
            String js = rd.getStringExtra("_");
            if (js != null) {
                try {
                    // A malformed JSON string is rethrown unchecked, so it stops the app rather
                    // than being skipped.
                    ca.shares.put(collaboratorPos, new JSONObject(js));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else
                ca.shares.remove(collaboratorPos);

            ca.notifyDataSetChanged();
        }
    }
}
