/*
 * Section title row with view type 1; binding writes the title into the first child of the header
 * layout, which must be a TextView.
 */
package filebrowser;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderItem implements FileBrowserItem {

	public String name;

	public HeaderItem (String name) {
		this.name = name;
	}

	@Override
	public int getItemId () {
		return name.hashCode();
	}

	@Override
	public int getViewType () {
		return 1;
	}

	@Override
	public void bindViewHolder (RecyclerView.ViewHolder viewHolder) {
		TextView nameView = (TextView) ((ViewGroup) viewHolder.itemView).getChildAt(0);
		nameView.setText(name);
	}
}
