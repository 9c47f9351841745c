/*
 * Network callback for inviting the address typed in the search box. On success it builds an
 * external collaborator whose email is the fragment's current query, adds it with the server
 * reply, switches to the sharing fragment and hides progress. On error it toasts the message and
 * hides progress.
 */
package app.collaboration;

import android.content.Context;

import app.CustomToast;
import app.portal.NetworkClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalInviteCallback extends NetworkClient.ResponseCallback {

    public final UserSearchFragment fragment;

    public ExternalInviteCallback(UserSearchFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) throws JSONException {
        JSONObject jres = (JSONObject) result;

        // Only email and type are set, the two fields SearchResultsAdapter reads for external
        // entries.
        JSONObject external = new JSONObject()
                .put("email", fragment.query)
                .put("type", "external");
        fragment.activity.addCollaborator(external, jres);
        fragment.activity.showFragment(fragment.activity.sharingFragment);
        fragment.activity.showProgress(false);
    }

    @Override
    public void onError(Exception ex) {
        CustomToast.makeToast(fragment.activity, ex.getLocalizedMessage()).show();
        fragment.activity.showProgress(false);
    }
}
