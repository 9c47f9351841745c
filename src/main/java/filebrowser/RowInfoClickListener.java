package filebrowser;

import android.view.View;

import app.concurrent.AppExecutors;
/**
 * Handles a tap on a row's info button. The button stays disabled for 100 ms, so taps inside that
 * window are dropped.
 */
public final class RowInfoClickListener implements View.OnClickListener {

	public final FileEntryItem item;
	public final FileRowViewHolder holder;

	@Override
	public final void onClick (View view) {
		FileEntryItem item = this.item;
		FileRowViewHolder holder = this.holder;

		// disable the button until the delayed task re-enables it
		holder.infoButton.setEnabled(false);

		// Options open only while the listing is idle, but the button is re-enabled either way.
		if (item.listing.isIdle()) {
			item.provider.showItemOptions(item.adapter, item.entry);
		}
		// after some delay we will re-enable the button
		EnableButtonTask task = new EnableButtonTask(holder);
		AppExecutors.mainHandler.postDelayed(task, 100);
	}

	public RowInfoClickListener (FileEntryItem item, FileRowViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
