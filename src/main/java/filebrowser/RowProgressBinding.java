/*
 * Pairs an item with the holder it is bound to; bindViewHolder sets it as the entry's progress
 * binding and clears it on rebind.
 */
package filebrowser;

import app.files.model.FileEntry;

public final class RowProgressBinding implements FileEntry.ProgressBinding {

	public final FileEntryItem item;
	public final FileRowViewHolder holder;

	public RowProgressBinding (FileEntryItem item, FileRowViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
