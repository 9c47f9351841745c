/*
 * Multi-selection handler. It keeps the selected entries and, for each selection action, a
 * SelectionCounter of how many selected entries its filter accepts or rejects. prepareMenu
 * recounts every counter from scratch, while taps adjust the counts one entry at a time.
 * updateMenuVisibility shows an action only when the whole selection qualifies. onBack clears each
 * entry's selected flag and installs a navigator; every action except select-all ends by calling
 * it.
 */
package app.browser.actions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import app.CustomToast;
import app.browser.navigation.BaseLocation;
import app.files.model.FileEntry;
import app.async.AsyncHelper;
import app.upload.LocalFileStore;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import filebrowser.FileRowViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SelectionMode implements FileActionHandler {
    public BaseLocation presenter;
    /**
     * Read directly by the counters and helper tasks; each entry's own selected flag mirrors
     * membership for the list rows.
     */
    public ArrayList<FileEntry> selected;
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, SelectionCounter> actions;
    public final FileBrowserActivity activity;
    public Menu menu;

    public SelectionMode(BaseLocation loc, FileEntry initialItem) {
        this.selected = new ArrayList<>();
        this.actions = new HashMap<>();
        this.presenter = loc;
        this.activity = loc.activity;
        this.activity.controller.isNavigable();
        // The drawer indicator stays off for the whole selection; onBack restores it from
        // isNavigable.
        this.activity.updateDrawerIndicator(false);
        this.actions.put(R.id.actionSelectCopy, new SelectionCounter());
        this.actions.put(R.id.actionSelectDelete, new SelectionCounter(DeletableFilter.INSTANCE));
        this.actions.put(R.id.actionSelectMove, new SelectionCounter(MovableFilter.INSTANCE));
        this.actions.put(R.id.actionSelectLeaveShared, new SelectionCounter(LeaveShareFilter.INSTANCE));
        this.actions.put(R.id.actionSelectRestore, new SelectionCounter(RestorableFilter.INSTANCE));
        this.actions.put(R.id.actionSelectAll, new SelectAllItem(this));
        this.actions.put(R.id.actionSelectOffline, new OfflineSelectItem(this, CacheableFileFilter.INSTANCE));
        this.actions.put(R.id.actionSelectRemoveOffline, new RemoveOfflineSelectItem(this, OfflineFilter.INSTANCE));
        // A long press can start selection with the pressed item already chosen; null starts with
        // nothing selected.
        if (initialItem != null) {
            this.selected.add(initialItem);
            initialItem.selected = true;
        }
    }

    @Override
    public final boolean prepareMenu(Menu menu) {
        this.menu = menu;

        this.activity.getMenuInflater().inflate(R.menu.select_menu, menu);

        // Counts are rebuilt from scratch because a menu rebuild can follow a bulk change such as
        // select-all.
        for (SelectionCounter filter : this.actions.values()) {
            filter.count = 0;
            filter.disabledCount = 0;
        }

        for (SelectionCounter filter : this.actions.values()) {
            for (FileEntry entry : this.selected) {
                if (filter.matches(entry)) {
                    ++filter.count;
                } else {
                    ++filter.disabledCount;
                }
            }
        }

        this.updateMenuVisibility(menu);
        this.updateTitle();
        return true;
    }

    @Override
    public final void onItemClick(FileEntry item, FileRowViewHolder holder, int position) {
        // Tapping a selected item deselects it, and removing the last one ends selection mode
        // through onBack; otherwise each counter's count or disabledCount moves by one.
        if (this.canSelect(item)) {
            if (item.selected) {
                this.selected.remove(item);
                if (this.selected.isEmpty()) this.onBack();
                else {
                    for (SelectionCounter filter : this.actions.values()) {
                        if (filter.matches(item)) --filter.count;
                        else --filter.disabledCount;
                    }

                    this.updateTitle();
                    this.updateMenuVisibility(menu);
                }
            } else {
                this.selected.add(item);
                for (SelectionCounter filter : this.actions.values()) {
                    if (filter.matches(item)) ++filter.count;
                    else ++filter.disabledCount;
                }

                this.updateTitle();
                this.updateMenuVisibility(menu);
            }

            // item.selected still holds the old value here, so the check box and the flag both
            // flip to the new state.
            holder.selectBox.setChecked(!item.selected);
            item.selected = !item.selected;
        }
    }

    @Override
    public final boolean isBrowsing() {
        return false;
    }

    @Override
    public final void onBack() {
        this.activity.updateDrawerIndicator(this.activity.controller.isNavigable());
        this.activity.setTitle(this.presenter.location.name);

        for (FileEntry entry : this.selected) {
            entry.selected = false;
        }

        this.presenter.setHandler(this.presenter.createNavigator());
    }

    @Override
    public boolean allowsSelection() {
        return true;
    }

    @Override
    public final void onMenuItemSelected(MenuItem item) {
        int tId;
        switch (item.getItemId()) {
            case R.id.actionSelectCopy:
                tId = R.string.copy;
                this.launchFolderPicker(tId);
                return;
            case R.id.actionSelectDelete:
                // The delete confirmation gets onBack and a shortcut refresh as its two callbacks.
                this.activity.confirmDelete(this.selected.toArray(new FileEntry[0]), this.presenter.getCurrentPath(), this::onBack, new RefreshRunnable(this.activity));
                return;
            case R.id.actionSelectLeaveShared:
                activity.confirmLeaveShare(selected.toArray(new FileEntry[0]), new LeaveSharedRunnable(this));
                return;
            case R.id.actionSelectMove:
                tId = R.string.move;
                this.launchFolderPicker(tId);
                return;
            case R.id.actionSelectRemoveOffline:
                // Local copies are removed on a background task, and selection ends only after
                // that task completes.
                AsyncHelper.execute(() -> {
                    new RemoveOfflineTask(this).run();
                    return null;
                }, null, false).then(this::onBack, null);
                return;
            case R.id.actionSelectOffline:
                // Offline downloads start and selection ends right away, without waiting for them.
                LocalFileStore.makeOffline(this.activity, null, this.selected.toArray(new FileEntry[0]));
                CustomToast.makeToastFromResource(this.activity, R.string.downloading).show();
                this.onBack();
                return;
            case R.id.actionSelectRestore:
                activity.restoreResources(selected.toArray(new FileEntry[0]));
                onBack();
                return;
            case R.id.actionSelectAll: {
                // Rebuilds the list from every selectable entry, so earlier picks are not
                // duplicated; the menu rebuild then recounts the counters.
                this.selected.clear();

                for (FileEntry entry : this.presenter.entries) {
                    if (this.canSelect(entry)) {
                        this.selected.add(entry);
                        entry.selected = true;
                    }
                }

                this.activity.invalidateOptionsMenu();
                this.presenter.view.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the title resource, the count and the selected entries as a JSON array to the folder
     * picker, then ends selection; since the JSON is built first, a serialization error leaves
     * selection mode active.
     */
    public final void launchFolderPicker(int titleRes) {
        try {
            JSONArray jsonSelected = new JSONArray();

            for (FileEntry entry : this.selected) {
                jsonSelected.put(entry.toJson());
            }

            Intent intent = new Intent(this.activity, SelectFolderActivity.class)
                    .putExtra("___", titleRes)
                    .putExtra("_", this.selected.size())
                    .putExtra("__", jsonSelected.toString());
            this.activity.downloadLauncher.launch(intent);
            this.onBack();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final void updateMenuVisibility(Menu menu) {
        // Every item is hidden first, so any item without a counter stays hidden.
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(false);
        }

        // With nothing selected, the whole menu stays hidden.
        if (this.selected.isEmpty()) {
            return;
        }

        // actionSelectAll is also a key in actions, so the loop below sets its final visibility
        // from SelectAllItem.isEnabled.
        menu.findItem(R.id.actionSelectAll).setVisible(true);

        for (Map.Entry<Integer, SelectionCounter> action : this.actions.entrySet()) {
            int itemId = action.getKey();
            menu.findItem(itemId).setVisible(action.getValue().isEnabled());
        }
    }

    /**
     * Tally over the selection for one action: count holds selected entries the filter accepts,
     * disabledCount those it rejects.
     */
    public class SelectionCounter {
        public int count = 0;
        public int disabledCount = 0;
        public ItemFilter filter;

        public SelectionCounter() {
        }

        public SelectionCounter(ItemFilter filter) {
            this.filter = filter;
        }

        public boolean matches(FileEntry item) {
            // Without network nothing matches, so every selected entry lands in disabledCount and
            // each plain counter reports disabled.
            if (SelectionMode.this.activity.networkAvailable) {
                return this.filter == null || this.filter.matches(item);
            }

            return false;
        }

        public boolean isEnabled() {
            // An action qualifies only if all selected entries pass: with three selected, two of
            // them deleted, delete has count 1 and disabledCount 2 and is hidden, and restore has
            // count 2 and disabledCount 1 and is hidden too.
            return this.count > 0 && this.disabledCount == 0;
        }
    }

    public interface ItemFilter {
        boolean matches(FileEntry entry);
    }

    @Override
    public CharSequence getDescription(FileEntry item) {
        return this.presenter.getDefaultDescription(item);
    }

    @Override
    public final void onItemLongClick(FileEntry item, FileRowViewHolder holder) {
        // A long press acts as a tap; position -1 is passed because selection never reads it.
        this.onItemClick(item, holder, -1);
    }

    @Override
    public final boolean isFolderContent() {
        return true;
    }

    @Override
    public final boolean isSearchMode() {
        return false;
    }

    @Override
    public boolean canSelect(FileEntry item) {
        return true;
    }

    public final void updateTitle() {
        // The title shows the number of selected entries through the template string.
        this.activity.setTitle(this.activity.getString(R.string.selectedTitleTemplate, this.selected.size()));
    }
}
