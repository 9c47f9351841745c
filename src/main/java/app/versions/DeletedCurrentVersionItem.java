/*
 * Row for the entry flagged current in a folder's deleted-version list. It binds like a deleted
 * version, then hides the info button and shows the current-version icon. A tap hands back URL
 * plus path through ReturnVersionListener instead of the RESULT_OK selection.
 */
package app.versions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletedCurrentVersionItem extends VersionsAdapter.DeletedVersionItem {
    public final VersionsActivity versionsActivity;

    /**
     * Besides JSONException for missing fields, parsing calculatedTimestamp in the base
     * constructor can throw ParseException.
     */
    public DeletedCurrentVersionItem(VersionsActivity versionsActivity, VersionsActivity activity, JSONObject jSONObject) throws ParseException, JSONException {
        super(activity, jSONObject);
        this.versionsActivity = versionsActivity;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);
        VersionsAdapter.RowViewHolder rowViewHolder = (VersionsAdapter.RowViewHolder)viewHolder;
        rowViewHolder.nameView.setText(timeStamp);
        rowViewHolder.infoView.setVisibility(View.GONE);
        rowViewHolder.iconView.setImageResource(R.drawable.current_version);
        rowViewHolder.itemView.setOnClickListener(new ReturnVersionListener(this));
    }
}
