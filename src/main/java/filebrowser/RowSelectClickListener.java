package filebrowser;

import android.view.View;

import app.concurrent.AppExecutors;
/**
 * Handles a tap on the whole row. The row stays disabled for 100 ms, so a quick second tap is
 * dropped.
 */
public final class RowSelectClickListener implements View.OnClickListener {

	public final FileEntryItem item;
	public final View view;
	public final FileRowViewHolder holder;

	@Override
	public final void onClick (View view) {
		FileEntryItem item = this.item;
		View rowView = this.view;
		FileRowViewHolder holder = this.holder;

		// disable the row until the delayed task re-enables it
		rowView.setEnabled(false);

		// Taps while the listing is busy do nothing, but the delayed task still runs.
		if (item.listing.isIdle()) {
			item.provider.onItemClick(item.entry, holder, item.position);
		}
		// after some delay we will re-enable the row
		EnableViewTask task = new EnableViewTask(rowView);
		AppExecutors.mainHandler.postDelayed(task, 100);
	}

	public RowSelectClickListener (FileEntryItem item, View rowView, FileRowViewHolder holder) {
		this.item = item;
		this.view = rowView;
		this.holder = holder;
	}
}
