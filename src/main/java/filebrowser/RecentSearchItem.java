/*
 * Recent-search row with view type 2, bound into a RecentSearchViewHolder. Binding sets the query
 * text and attaches two listeners: one deletes the query and one reruns it through the search
 * view.
 */
package filebrowser;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.BaseFileFragment;

public class RecentSearchItem implements FileBrowserItem {

	public BaseFileFragment session;
	public String name;

	public RecentSearchItem (BaseFileFragment session, String name) {
		this.session = session;
		this.name = name;
	}

	@Override
	public int getItemId () {
		return name.hashCode();
	}

	@Override
	public int getViewType () {
		return 2;
	}

	@Override
	public void bindViewHolder (RecyclerView.ViewHolder viewHolder) {
		RecentSearchViewHolder holder = (RecentSearchViewHolder) viewHolder;

		holder.nameView.setText(name);

		holder.removeView.setOnClickListener(new RecentSearchRemoveListener(this));
		holder.itemView.setOnClickListener(new RecentSearchClickListener(this));
	}
}
