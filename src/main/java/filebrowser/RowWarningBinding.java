/*
 * Pairs an item with the holder it is bound to; bindViewHolder sets it as the entry's warning
 * binding and clears it on rebind.
 */
package filebrowser;

import app.files.model.FileEntry;

public final class RowWarningBinding implements FileEntry.WarningBinding {

	public final FileEntryItem item;
	public final FileRowViewHolder holder;

	public RowWarningBinding (FileEntryItem item, FileRowViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
