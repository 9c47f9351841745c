/*
 * Routes a tap on a row's checkbox to the row's own click handling, but only while the listing
 * reports idle.
 */
package filebrowser;

import android.view.View;

public final class CheckboxClickListener implements View.OnClickListener {

	public final FileEntryItem item;
	public final View view;

	@Override
	public final void onClick (View v) {
		FileEntryItem item = this.item;
		View rowView = this.view;

		if (item.listing.isIdle()) {
			rowView.callOnClick();
		}
	}

	public CheckboxClickListener (FileEntryItem item, View rowView) {
		this.item = item;
		this.view = rowView;
	}
}
