/*
 * Handles a tap on a search result. It marks the share as changed, clears the search, and checks
 * whether the chosen user or group is already in either collaborator list. A duplicate only shows
 * a toast. Otherwise it shows progress, clears the invite results and runs a PreVerifyShareTask
 * for the shared item's path on the main executor, and AddUserCallback receives the outcome.
 */
package app.collaboration;

import android.view.View;

import app.CustomToast;
import app.concurrent.AppExecutors;
import app.portal.PreVerifyShareTask;

import com.melterio.networks.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollaboratorClickListener implements View.OnClickListener{

        public final SearchResultsAdapter adapter;
        public final JSONObject collaborator;

        public CollaboratorClickListener(SearchResultsAdapter adapter, JSONObject collaborator) {
            this.adapter = adapter;
            this.collaborator = collaborator;
        }

        @Override
        public final void onClick(View view) {
            SearchResultsAdapter adapter = this.adapter;
            JSONObject collaborator = this.collaborator;
            adapter.activity.sharingFragment.setSaveEnabled(true); // enable Save button
            adapter.fragment.resetSearch();
            try {
                String path = adapter.activity.shareItem.href;

                // External entries are identified by their email field and all others by uid. The
                // duplicate check therefore compares the key that identifies each kind of entry.
                String target = "external".equals(collaborator.getString("type")) ? "email" : "uid";
                String userOrGroupId = collaborator.getString(target);
                boolean exists = false;
                SharingFragment sf = adapter.activity.sharingFragment;
                // Both the already shared list and the pending invitees are searched, so the same
                // user or group cannot be queued twice.
                if (sf.sharedWithAdapter.containsUser(userOrGroupId) || sf.newlyAddedAdapter.containsUser(userOrGroupId))
                    exists = true;

                if (exists)
                    CustomToast.makeToastFromResource(adapter.activity, R.string.collaboratorExists).show();
                else {
                    adapter.activity.showProgress(true);
                    adapter.activity.inviteFragment.clearResults();
                    PreVerifyShareTask pvst = new PreVerifyShareTask(collaborator, path, new AddUserCallback(adapter, adapter.activity, collaborator));
                    AppExecutors.main.execute(pvst);
                }
            } catch (JSONException e) {
                // An entry missing "type" or the chosen id field is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
}
