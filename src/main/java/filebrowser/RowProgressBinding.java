package filebrowser;

import app.files.model.FileEntry;

/**
 * Holds the item and row that are bound as the entry's progress binding.
 */
public final class RowOpenCallback implements FileEntry.ProgressBinding {

	public final FileEntryItem item;
	public final FileRowViewHolder holder;

	public RowOpenCallback (FileEntryItem item, FileRowViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
