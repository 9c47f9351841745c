/*
 * Caches a file row's child views once per holder so binding avoids repeated lookups.
 * FileBrowserAdapter uses this holder for both the list and the grid layout, so both layouts must
 * contain these ids. If the thumbnail id is missing, findViewById yields null and the
 * setClipToOutline call throws.
 */
package filebrowser;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files.model.FileEntry;
import com.melterio.networks.android.R;

public class FileRowViewHolder extends RecyclerView.ViewHolder {

	/**
	 * The entry currently shown; FileEntryItem.bindViewHolder uses it to detach that entry's
	 * bindings and thumbnail listener before binding another.
	 */
	public FileEntry boundEntry;

	public final TextView nameView;
	public final TextView detailsView1;
	public final TextView detailsView2;
	public final ImageView iconView;
	public final ImageView warningIcon;
	public final ImageButton infoButton;
	@SuppressWarnings("WeakerAccess") public final ImageView thumbnailView;
	@SuppressWarnings("WeakerAccess") public final View sharedIcon;
	@SuppressWarnings("WeakerAccess") public final View linkIcon;
	@SuppressWarnings("WeakerAccess") public final CheckBox selectBox;
	@SuppressWarnings("WeakerAccess") public final ProgressBar progressBar;
	@SuppressWarnings("WeakerAccess") public final View offlineIcon;
	@SuppressWarnings("WeakerAccess") public final View iconLayout;
	@SuppressWarnings("WeakerAccess") public final View contentLayout;

	public FileRowViewHolder (View view) {
		super(view);

		// look up the row's child views once
		nameView = view.findViewById(R.id.fileBrowserRowName);
		detailsView1 = view.findViewById(R.id.fileBrowserRowDetails1);
		detailsView2 = view.findViewById(R.id.fileBrowserRowDetails2);
		iconView = view.findViewById(R.id.fileBrowserRowIcon);
		warningIcon = view.findViewById(R.id.fileWarningIcon);
		thumbnailView = view.findViewById(R.id.fileBrowserRowThumbnail);
		// Keeps the bitmap from drawing past the view's outline shape.
		thumbnailView.setClipToOutline(true);
		sharedIcon = view.findViewById(R.id.fileBrowserRowIsShared);
		linkIcon = view.findViewById(R.id.fileBrowserRowHasLink);
		selectBox = view.findViewById(R.id.fileBrowserRowSelected);
		infoButton = view.findViewById(R.id.fileBrowserRowInfo);
		progressBar = view.findViewById(R.id.itemProgress);
		offlineIcon = view.findViewById(R.id.fileBrowserAvailableOffline);
		iconLayout = view.findViewById(R.id.fileBrowserIconLayout);
		contentLayout = view.findViewById(R.id.contentLayout);
	}
}
