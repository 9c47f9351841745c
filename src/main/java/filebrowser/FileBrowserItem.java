/*
 * Row contract: a stable id, a view-type code, and binding into a holder.
 */
package filebrowser;

import androidx.recyclerview.widget.RecyclerView;

public interface FileBrowserItem {
	int getItemId ();
	int getViewType ();
	void bindViewHolder (RecyclerView.ViewHolder viewHolder);
}
