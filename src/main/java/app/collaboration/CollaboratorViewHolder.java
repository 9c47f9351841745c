/*
 * Holds the views of one collaborator row, so adapters look them up once per inflated row instead
 * of on each bind. The constructor finds every child by id, so the row layout must contain each of
 * them for the fields to be non-null. SearchResultsAdapter hides the arrow and expiration text for
 * search rows.
 */
package app.collaboration;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;

public class CollaboratorViewHolder extends RecyclerView.ViewHolder {

        public final ImageView rightArrow;
        public final TextView avatarInitials;
        public final ImageView groupAvatar;
        public final TextView nameText;
        public final TextView permissionText;
        public final TextView expirationText;
        public final TextView addedByText;

        public CollaboratorViewHolder(View view) {
            super(view);
            rightArrow = view.findViewById(R.id.rightArrow);
            avatarInitials = view.findViewById(R.id.collaboratorAvatar);
            groupAvatar = view.findViewById(R.id.groupAvatar);
            nameText = view.findViewById(R.id.collaboratorNameTxt);
            permissionText = view.findViewById(R.id.collaboratorPermissionTxt);
            expirationText = view.findViewById(R.id.collaboratorExpirationTxt);
            addedByText = view.findViewById(R.id.addedByTxt);
        }
}
