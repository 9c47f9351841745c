/*
 * Row for the file's current version. It binds like any stored version, then hides the info
 * button, shows the current-version icon and makes a tap open the preview through
 * OpenCurrentVersionListener.
 */
package app.versions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentVersionItem extends VersionsAdapter.ExistingVersionItem {
    public final VersionsActivity versionsActivity;

    /**
     * The first activity is kept for the click listener. The second goes to the base item, which
     * reads the JSON and throws JSONException on any missing field.
     */
    public CurrentVersionItem(VersionsActivity versionsActivity, VersionsActivity activity, int i, JSONObject jSONObject) throws JSONException {
        super(activity, i, jSONObject);
        this.versionsActivity = versionsActivity;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);
        VersionsAdapter.RowViewHolder rowViewHolder = (VersionsAdapter.RowViewHolder)viewHolder;
        rowViewHolder.infoView.setVisibility(View.GONE);
        rowViewHolder.iconView.setImageResource(R.drawable.current_version);
        rowViewHolder.itemView.setOnClickListener(new OpenCurrentVersionListener(this));
    }
}
