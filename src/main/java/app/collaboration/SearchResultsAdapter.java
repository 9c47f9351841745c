/*
 * Lists search results in the invite search, one JSONObject per row taken from the collaborators
 * array. Rows are bound by entry type and by the filter. External entries show an email icon and a
 * "recently used" note, user entries show initials and email, and any other filter shows a group
 * icon and name. Each bound row gets a CollaboratorClickListener that adds its entry when tapped.
 */
package app.collaboration;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.networks.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsAdapter extends RecyclerView.Adapter {

        public CollaborationActivity activity;
        public UserSearchFragment fragment;

        /**
         * Any value other than "users" makes non-external entries render as groups.
         */
        public String filter = "users";
        /**
         * Starts empty, so the list shows no rows until results are assigned and the adapter is
         * notified.
         */
        public JSONArray collaborators = new JSONArray();

        public SearchResultsAdapter(CollaborationActivity activity, UserSearchFragment fragment) {
            super();
            this.activity = activity;
            this.fragment = fragment;
            // Stable ids must be enabled before the adapter is attached to a RecyclerView, which
            // is why this is done in the constructor.
            this.setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return collaborators.length();
        }

        @Override
        public long getItemId(int position) {
            try {
                // The id is the hashCode of the element at that position. An index past the end
                // surfaces as a JSONException and is rethrown unchecked.
                return collaborators.get(position).hashCode();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CollaboratorViewHolder cvh = (CollaboratorViewHolder) holder;
            try {
                JSONObject entry = collaborators.getJSONObject(position);
                // Every entry must have "type"; if it is missing, the JSONException is rethrown
                // unchecked.
                if (entry.getString("type").equals("external")) {
                    String username = entry.getString("email");
                    cvh.nameText.setText(username);
                    cvh.groupAvatar.setVisibility(View.VISIBLE);
                    cvh.groupAvatar.setImageResource(R.drawable.email);
                    cvh.avatarInitials.setVisibility(View.GONE);
                    // External entries must have "frequentlyUsed". When it is false, the
                    // permission text is hidden.
                    cvh.permissionText.setVisibility(entry.getBoolean("frequentlyUsed") ? View.VISIBLE : View.GONE);
                    cvh.permissionText.setText(R.string.recently_used);
                } else {

                    // Each of the three branches sets the avatar, the group icon and the
                    // permission text visibility and sets the name. A holder recycled from another
                    // entry type therefore shows nothing left over.
                    if (filter.equals("users")) {
                        // An empty name gives no initial. For example, "ada" and "lovelace"
                        // give initials "AL".
                        String firstName = entry.getString("firstName");
                        String lastName = entry.getString("lastName");

                        StringBuilder sb = new StringBuilder();
                        if (!firstName.isEmpty()) sb.append(firstName.charAt(0));
                        if (!lastName.isEmpty()) sb.append(lastName.charAt(0));
                        String avatar = sb.toString().toUpperCase();

                        cvh.avatarInitials.setText(avatar);
                        cvh.avatarInitials.setVisibility(View.VISIBLE);
                        cvh.groupAvatar.setVisibility(View.GONE);
                        cvh.permissionText.setVisibility(View.VISIBLE);
                        cvh.permissionText.setText(entry.getString("email"));
                        // An empty name still leaves the separating space; "" and "Lovelace" show
                        // " Lovelace".
                        cvh.nameText.setText(firstName + " " + lastName);
                    } else {
                        cvh.groupAvatar.setVisibility(View.VISIBLE);
                        cvh.groupAvatar.setImageResource(R.drawable.users);
                        cvh.permissionText.setVisibility(View.GONE);
                        cvh.avatarInitials.setVisibility(View.GONE);
                        cvh.nameText.setText(entry.getString("name"));
                    }
                }
                // A fresh listener replaces the old one on each bind, so a tap always adds the
                // entry bound at that moment.
                cvh.itemView.setOnClickListener(new CollaboratorClickListener(this, entry));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Search rows reuse the collaborator row layout. The arrow and expiration text are
            // hidden once per holder, because binding never shows them again.
            View row = LayoutInflater.from(activity).inflate(R.layout.collaborator_row, parent, false);

            CollaboratorViewHolder vh = new CollaboratorViewHolder(row);
            vh.rightArrow.setVisibility(View.GONE);
            vh.expirationText.setVisibility(View.GONE);
            return vh;
        }

}
