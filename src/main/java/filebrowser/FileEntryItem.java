/*
 * Binds one file entry into a recycled FileRowViewHolder: text, icon or cached thumbnail, status
 * icons, progress and dimming, as the provider decides. Because holders are reused, binding first
 * detaches the callbacks the previous entry held on the holder. It then attaches fresh progress,
 * warning and size bindings, a thumbnail listener keyed by href, and new click listeners. The view
 * type follows the adapter's showHeaders flag at call time.
 */
package filebrowser;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files.model.FileEntry;
import app.browser.nav.NavItem;
import app.thumbs.ThumbnailCache;
import filelist.FileListFragment;

public class FileEntryItem implements FileBrowserItem {

	public FileEntry entry;
	public NavItem provider;
	public FileListFragment listing;
	public FileBrowserAdapter adapter;
	public int position;

	@Override
	public int getViewType () {
		return adapter.showHeaders ? 0 : 4; // list row or grid cell
	}

	@Override
	public int getItemId () {
		return entry.href.hashCode();
	}

	@Override
	public void bindViewHolder (RecyclerView.ViewHolder viewHolder) {
		// The cast holds because getViewType returns only 0 or 4, and the adapter creates a
		// FileRowViewHolder for both.
		FileRowViewHolder holder = (FileRowViewHolder) viewHolder;

		// unbind listeners for previously bound item
		if (holder.boundEntry != null) {
			// Without this, updates for the old entry would keep writing into a holder that now
			// shows a different entry.
			holder.boundEntry.progressBinding = null;
			holder.boundEntry.warningBinding = null;
			holder.boundEntry.sizeBinding = null;
			ThumbnailCache.listeners.remove(holder.boundEntry.href);
		}
		// bind the current entry
		holder.boundEntry = entry;

		holder.nameView.setText(entry.name);

		CharSequence subtitle = provider.getSubtitle(this.entry);
		holder.detailsView1.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
		holder.detailsView1.setText(subtitle, TextView.BufferType.SPANNABLE);

		CharSequence detail = provider.getItemDetail(this.entry);
		holder.detailsView2.setVisibility(detail != null ? View.VISIBLE : View.GONE);
		holder.detailsView2.setText(detail);

		// On a cache hit the thumbnail shows at full alpha and the icon is hidden; on a miss it is
		// the reverse, and the listener below cross-fades later.
		Bitmap bitmap = ThumbnailCache.bitmaps.get(entry.href);
		if (bitmap != null) {
			holder.thumbnailView.setAlpha(1f);
			holder.iconView.setAlpha(0f);
			holder.thumbnailView.setImageBitmap(bitmap);
		} else {
			holder.thumbnailView.setAlpha(0f);
			holder.iconView.setAlpha(1f);
			holder.iconView.setImageResource(entry.getIconResId());
		}

		holder.warningIcon.setVisibility(entry.hasWarning ? View.VISIBLE : View.GONE);
		holder.sharedIcon.setVisibility(provider.isSelectionEnabled() && entry.shared ? View.VISIBLE : View.GONE);
		holder.linkIcon.setVisibility(provider.isSelectionEnabled() && entry.hasLinks ? View.VISIBLE : View.GONE);
		holder.offlineIcon.setVisibility(provider.canShare(entry) ? View.VISIBLE : View.GONE);
		holder.selectBox.setVisibility(provider.canRename(entry) ? View.VISIBLE : View.GONE);
		holder.selectBox.setChecked(entry.selected);
		// INVISIBLE rather than GONE keeps the button's space, so the other content stays aligned
		// in rows without it.
		holder.infoButton.setVisibility(provider.canCopy(entry) ? View.VISIBLE : View.INVISIBLE);
		holder.infoButton.setImageResource(provider.getMoreIconRes());

		// show progress bar
		if (!entry.hasWarning && entry.progress > -1) {
			holder.progressBar.setVisibility(View.VISIBLE);
			if (entry.progress == 100) {
				holder.progressBar.setIndeterminate(true);
			} else {
				holder.progressBar.setIndeterminate(false);
				holder.progressBar.setProgress(entry.progress);
			}
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}

		// let the entry notify us about its changes
		entry.progressBinding = new RowProgressBinding(this, holder);
		entry.warningBinding = new RowWarningBinding(this, holder);
		entry.sizeBinding = new RowSizeBinding(this, holder);

		// swap between icon and thumbnail when the cache loads or drops the thumbnail
		ThumbnailCache.listeners.put(entry.href, new ThumbnailCache.ThumbnailListener() {
			@Override
			public void onLoaded (String href, Bitmap bitmap) {
				// Checking the href again makes a callback for another entry do nothing, and no
				// animation runs while the listing is inactive.
				if (listing.isActive() && href.equals(entry.href)) {
					holder.thumbnailView.setAlpha(0f);
					holder.thumbnailView.setImageBitmap(bitmap);
					ObjectAnimator.ofFloat(holder.iconView, View.ALPHA, 1f, 0f).start();
					ObjectAnimator.ofFloat(holder.thumbnailView, View.ALPHA, 0f, 1f).start();
				}
			}

			@Override
			public void onRemoved (String href) {
				// Compares against the decoded href, and fades back to the icon only when the
				// thumbnail is currently fully shown.
				if (listing.isActive() && holder.thumbnailView.getAlpha() == 1f && href.equals(Uri.decode(entry.href))) {
					holder.iconView.setAlpha(0f);
					ObjectAnimator.ofFloat(holder.iconView, View.ALPHA, 0f, 1f).start();
					ObjectAnimator.ofFloat(holder.thumbnailView, View.ALPHA, 1f, 0f).start();
				}
			}
		});

		// Each bind replaces the previous listeners, so listeners holding a stale item are
		// dropped.
		holder.itemView.setOnClickListener(new RowSelectClickListener(this, holder.itemView, holder));
		holder.itemView.setOnLongClickListener(new RowLongClickListener(this, holder));
		holder.infoButton.setOnClickListener(new RowInfoClickListener(this, holder));
		holder.selectBox.setOnClickListener(new CheckboxClickListener(this, holder.itemView));

		// mark deleted items with a strike-through
		if (entry.deleted) {
			// Setting or clearing only the strike flag keeps the other paint flags and clears the
			// line when a holder is reused after showing a deleted entry.
			holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// dim disabled views
		boolean enabled = provider.canMove(entry);
		// Only canMove decides clickability: a deleted entry that can be moved is dimmed to 0.2
		// but stays enabled.
		final float alpha = entry.deleted || !enabled ? 0.2f : 1;
		holder.iconLayout.setAlpha(alpha);
		holder.contentLayout.setAlpha(alpha);
		holder.itemView.setEnabled(enabled);
	}
}
