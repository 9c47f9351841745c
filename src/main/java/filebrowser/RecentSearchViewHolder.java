/*
 * Holds the query text and remove icon of a recent-search row, looked up once; RecentSearchItem
 * binds the text and the listeners into them.
 */
package filebrowser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;

public final class RecentSearchViewHolder extends RecyclerView.ViewHolder {

	public final TextView nameView;
	public final ImageView removeView;

	public RecentSearchViewHolder (View view) {
		super(view);

		// look up the row's child views once
		nameView = view.findViewById(R.id.recentSearchTxt);
		removeView = view.findViewById(R.id.removeRecentImg);
	}
}
