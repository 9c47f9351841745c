/*
 * A long press on a file row asks the provider to change the entry's selection, but only while the
 * listing is idle.
 */
package filebrowser;

import android.view.View;

public final class RowLongClickListener implements View.OnLongClickListener {

	public final FileEntryItem item;
	public final FileRowViewHolder holder;

	@Override
	public final boolean onLongClick (View view) {
		FileEntryItem item = this.item;
		FileRowViewHolder holder = this.holder;

		if (item.listing.isIdle()) {
			item.provider.onItemSelectionChanged(item.entry, holder);
		}
		// Returns true even when the listing is not idle, so the long press is always consumed.
		return true;
	}

	public RowLongClickListener (FileEntryItem item, FileRowViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
