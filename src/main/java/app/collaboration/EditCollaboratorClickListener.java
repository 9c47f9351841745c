/*
 * Opens the collaborator editor for one row of a collaborator list. It puts five things into the
 * intent: the row's position, whether the list is the invite list, the names of the protection
 * levels the share allows, a preview flag and the collaborator JSON. It launches the intent
 * through the activity's result launcher, so the returned result can be matched back to the same
 * list and position.
 */
package app.collaboration;

import android.content.Intent;
import android.view.View;

import com.melterio.collaboration.EditCollaboratorActivity;

import app.files.model.ActionPermissions;
import app.files.model.InvitationSettings;

import org.json.JSONObject;

public final class EditCollaboratorClickListener implements View.OnClickListener {

        public final CollaboratorAdapter list;
        public final int position;
        public final JSONObject collaborator;

        public EditCollaboratorClickListener(CollaboratorAdapter list, int position, JSONObject collaborator) {
            this.list = list;
            this.position = position;
            this.collaborator = collaborator;
        }

        @Override
        public final void onClick(View view) {
            CollaboratorAdapter list = this.list;
            int position = this.position;
            ActionPermissions availActions = list.activity.shareItem.actionsAllowed;
            InvitationSettings.ProtectionLevel[] protectionLevels = availActions.invitePermissions.invitationSettings.protectionLevels;
            int l = protectionLevels.length;
            // The levels travel as a String array of enum names from name(); a constant declared
            // LOW would be sent as "LOW".
            String[] pl = new String[l];
            for (int i = 0; i < l; i++)
                pl[i] = protectionLevels[i].name();
            // The preview flag is true when the failure status equals "None" or "NotAFile",
            // ignoring case.
            String previewStatus = availActions.previewStatus.failure;
            Intent editorActivity = new Intent(list.activity, EditCollaboratorActivity.class)
                    .putExtra("__", position)
                    .putExtra("___", list.isInviteList)
                    .putExtra("____", pl)
                    .putExtra("_____", (previewStatus.equalsIgnoreCase("None") || previewStatus.equalsIgnoreCase("NotAFile")))
                    .putExtra("_", collaborator.toString());

            list.activity.resultLauncher.launch(editorActivity, null);
        }
}
