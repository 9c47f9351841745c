/*
 * Feeds a RecyclerView with file rows, optional section headers and recent-search rows.
 * setSections or setEntries build an array of FileBrowserItem objects, and each adapter callback
 * delegates by position to that array for item id, view type and binding. onCreateViewHolder maps
 * the integer view type to a layout and holder class, and those codes must match the ones the item
 * classes return. createItem copies the provider and listing fields into each FileEntryItem, so
 * they must be set before items are built.
 */
package filebrowser;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.BaseFileFragment;
import app.browser.nav.NavItem;
import app.files.model.FileEntry;
import app.log.LogUtil;
import com.melterio.networks.android.R;
import filelist.FileListFragment;

import java.util.ArrayList;
import java.util.List;

public class FileBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * FileEntryItem.getViewType reads this live: true selects list rows (type 0) and false selects
	 * grid cells (type 4); setSections also uses it to decide whether to insert headers.
	 */
	public boolean showHeaders;
	public BaseFileFragment session;
	public FileListFragment listing;
	public NavItem provider;
	public FileBrowserItem[] items = new FileBrowserItem[0];

	// ==========================================================================================
	// PUBLIC API
	// ==========================================================================================

	public void setListMode (boolean showHeaders) {
		// Only the entry view types change here; header items stay in or out of the array until
		// setSections runs again.
		this.showHeaders = showHeaders;
		notifyDataSetChanged();
	}

	public void setSections (FileListFragment.TitledItems... sections) {
		List<FileBrowserItem> items = new ArrayList<>();
		// Counts entries only, so positions skip headers: two sections of two entries with headers
		// fill adapter indices 1, 2, 4 and 5 with positions 0, 1, 2 and 3.
		int i = 0;
		for (FileListFragment.TitledItems section : sections) {
			if (showHeaders) {
				items.add(new HeaderItem(section.title));
			}
			for (FileEntry entry : section.items) {
				items.add(createItem(entry, i++));
			}
		}
		this.items = items.toArray(new FileBrowserItem[0]);
		notifyDataSetChanged();
	}

	public final FileEntryItem createItem (FileEntry entry, int position) {
		FileEntryItem item = new FileEntryItem();
		item.entry = entry;
		item.adapter = this;
		// Assigned by reference at creation, so an item keeps whatever provider and listing were
		// set at that moment.
		item.provider = provider;
		item.listing = listing;
		item.position = position;
		return item;
	}

	// ==========================================================================================
	// CONSTRUCTION AND SETUP
	// ==========================================================================================

	public FileBrowserAdapter (BaseFileFragment session, FileListFragment fragment, boolean showHeaders) {
		super();

		this.session = session;
		this.listing = fragment;
		this.showHeaders = showHeaders;

		// Ids come from the hashCode of an href or a title, so two items with equal href or equal
		// title share an id.
		setHasStableIds(true);
	}

	// ==========================================================================================
	// VIEW HOLDER & ADAPTER IMPLEMENTATION
	// ==========================================================================================

	@Override
	public int getItemCount () {
		return items.length;
	}

	@Override
	public long getItemId (int position) {
		return items[position].getItemId();
	}

	@Override
	public int getItemViewType (int position) {
		return items[position].getViewType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		LogUtil.log(TAG, "onCreateViewHolder - type " + viewType);
		switch (viewType) {
		// RecyclerView.ViewHolder is abstract, so headers get an empty anonymous subclass, and
		// HeaderItem finds the text view itself.
		case 1:
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_browser_header, parent, false)) {
				// dummy holder
			};
		case 0:
			return new FileRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_browser_row, parent, false));
		case 4:
			return new FileRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_browser_grid, parent, false));
		case 2:
			return new RecentSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_search, parent, false));
		// Reached for any view type other than 0, 1, 2 or 4.
		default:
			throw new RuntimeException("Not implemented");
		}
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder view, int position) {
		items[position].bindViewHolder(view);
	}

	// ==========================================================================================
	// DATA MANIPULATION
	// ==========================================================================================

	// replace all items without notifying observers
	public void setEntries (FileEntry[] entries) {
		// Builds entries only and never headers, with each position equal to its array index;
		// callers must notify observers themselves.
		items = new FileBrowserItem[entries.length];
		for (int i = 0; i < entries.length; i++) {
			items[i] = createItem(entries[i], i);
		}
	}

	// ==========================================================================================
	// PRIVATE DATA
	// ==========================================================================================

	public static final String TAG = "p";
}
