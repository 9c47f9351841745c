/*
 * Pairs an item with the holder it is bound to; bindViewHolder sets it as the entry's size binding
 * and clears it on rebind.
 */
package filebrowser;

import app.files.model.FileEntry;

public final class RowSizeBinding implements FileEntry.SizeBinding {

	public final FileEntryItem item;
	public final FileRowViewHolder holder;

	public RowSizeBinding (FileEntryItem item, FileRowViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
