/*
 * Sends an external invite for the text in the search field. It hides the invite button, resets
 * the search, shows progress and runs a SetShareAccessTask on the main executor for the shared
 * item's path and the fragment's query. ExternalInviteCallback then adds the invitee or reports
 * the error.
 */
package app.collaboration;

import android.view.View;

import app.concurrent.AppExecutors;
import app.portal.SetShareAccessTask;

public final class InviteClickListener implements View.OnClickListener {

        public final UserSearchFragment fragment;

        public InviteClickListener(UserSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            UserSearchFragment fragment = this.fragment;
            fragment.inviteExternalButton.setVisibility(View.GONE);
            fragment.resetSearch();
            fragment.activity.showProgress(true);
            SetShareAccessTask task = new SetShareAccessTask(
                    fragment.activity.shareItem.href,
                    fragment.query,
                    new ExternalInviteCallback(fragment, fragment.activity)
            );
            AppExecutors.main.execute(task);
        }

}
