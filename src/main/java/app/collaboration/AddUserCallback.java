/*
 * Network callback for adding a picked search result as a collaborator. On success it hands the
 * collaborator and the server's JSON reply to the activity and shows the sharing fragment. On
 * error it toasts the exception message and hides the progress indicator.
 */
package app.collaboration;

import android.content.Context;

import app.CustomToast;
import app.portal.NetworkClient;
import org.json.JSONObject;

public class AddUserCallback extends NetworkClient.ResponseCallback {

        public final SearchResultsAdapter adapter;
        public final JSONObject collaborator;

        public AddUserCallback(SearchResultsAdapter adapter, Context context, JSONObject collaborator) {
            super(context);
            this.adapter = adapter;
            this.collaborator = collaborator;
        }

        @Override
        public void onSuccess(Object result) {
            // The reply must be a JSONObject; any other type fails with ClassCastException.
            JSONObject jres = (JSONObject) result;
            adapter.activity.addCollaborator(collaborator, jres);
            adapter.activity.showFragment(adapter.activity.sharingFragment);
        }

        @Override
        public void onError(Exception ex) {
            CustomToast.makeToast(adapter.activity, ex.getLocalizedMessage()).show();
            adapter.activity.showProgress(false);
        }
}
