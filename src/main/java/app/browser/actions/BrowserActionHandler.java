/*
 * Handles taps, long presses, the options menu and Back while a folder is being browsed, acting
 * for its BaseLocation presenter inside the FileBrowserActivity. A folder tap opens the child
 * presenter built by getPresenterFor, and a file tap opens a preview. A long press or the search
 * action swaps the presenter's handler for a menu or search handler. The deleted-items and grid
 * toggles write FilePrefs flags, and prepareMenu reads the same keys back to set the check marks.
 */
package app.browser.actions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import app.browser.navigation.BaseLocation;
import app.browser.navigation.VersionLocation;
import app.files.model.ActionPermissions;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.preview.FileOpener;
import app.prefs.FilePrefs;
import app.thumbs.CacheConfig;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import filebrowser.FileRowViewHolder;

import org.json.JSONException;

public abstract class BrowserActionHandler implements FileActionHandler {
    public final BaseLocation presenter;
    public final FileBrowserActivity activity;

    @Override
    public void onBack() {
        // With one back stack entry or none there is no earlier list to return to, so the activity
        // is closed instead of popping.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            this.activity.finish();
        } else {
            this.activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public boolean canSearchEverywhere() {
        ActionPermissions perms = this.presenter.location.actionsAllowed;
        // Searching everywhere needs folder or file creation rights here and NetworkClient.cancelled
        // to be unset. With null permissions it is never offered.
        if (perms != null && (perms.createFolder || perms.createFile)) {
            return !NetworkClient.cancelled;
        }
        return false;
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        FileBrowserActivity activity = this.activity;

        // Without network nothing is inflated; returning true still shows the menu, just with no
        // items.
        if (!activity.networkAvailable) {
            return true;
        }

        activity.getMenuInflater().inflate(R.menu.browser_menu, menu);

        FilePrefs prefs = FilePrefs.instance;

        boolean showDeleted = prefs.getBoolean("___________", false);

        MenuItem showDeletedItem = menu.findItem(R.id.actionShowDeleted);

        // The stored flag means list mode and defaults to true, so the grid item is checked only
        // after grid mode has been chosen.
        boolean listMode = prefs.getBoolean("____________-", true);
        MenuItem gridItem = menu.findItem(R.id.actionGridView);
        gridItem.setChecked(!listMode);

        // Null permissions hide the deleted-items toggle, the leave-share item and the versions
        // item alike.
        ActionPermissions perms = this.presenter.location.actionsAllowed;
        if (perms != null && perms.allowShowDeleted) {
            showDeletedItem.setChecked(showDeleted);
            showDeletedItem.setIcon(showDeleted ? R.drawable.hide_deleted_white : R.drawable.menu_show_deleted);
        } else showDeletedItem.setVisible(false);

        MenuItem leaveSharedItem = menu.findItem(R.id.actionLeaveShared);
        leaveSharedItem.setVisible(perms != null && perms.leaveShare);
        MenuItem versionItem = menu.findItem(R.id.actionVersions);
        versionItem.setVisible(perms != null && perms.versioning);
        return true;
    }

    @Override
    public void onItemClick(FileEntry item, FileRowViewHolder holder, int position) {
        // A folder navigates to a child presenter. A file opens the preview, with position
        // indexing presenter.entries.
        if (item.folder) this.activity.showFileList(this.getPresenterFor(item), true);
        else {
            FileBrowserActivity activity = this.activity;
            BaseLocation presenter = this.presenter;
            // The entries array and position let the preview page through sibling files; the last
            // argument is false only when this handler is a VersionLocation.VersionNavigator.
            FileOpener.openPreview(activity, item, position, presenter.entries, presenter.getCurrentPath(), !(this instanceof VersionLocation.VersionNavigator));
        }
    }

    /**
     * Builds the presenter that a tapped folder navigates into; each subclass decides what kind of
     * location that is.
     */
    public abstract BaseLocation getPresenterFor(FileEntry item);

    @Override
    public CharSequence getDescription(FileEntry item) {
        return this.presenter.getDefaultDescription(item);
    }

    @Override
    public final boolean isBrowsing() {
        return true;
    }

    @Override
    public final void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionShowDeleted: {
                // The new state is the opposite of the current check mark. It is saved, copied
                // into the static includeDeleted flag read by later fetch requests, and the
                // thumbnail cache is emptied before a forced reload that carries a
                // ToggleDeletedToast.
                boolean show = !item.isChecked();
                item.setChecked(show);
                item.setIcon(show ? R.drawable.hide_deleted_white : R.drawable.menu_show_deleted);
                FilePrefs.PrefsEditor editor = (FilePrefs.PrefsEditor) FilePrefs.instance.edit();
                editor.putBoolean("___________", show);
                editor.apply();
                NetworkClient.FetchResourcesRequest.includeDeleted = show;
                CacheConfig.thumbnailEntries.clear();
                this.presenter.view.loadItems(true, new ToggleDeletedToast(this, show));
                return;
            }
            case R.id.actionSearch: {
                this.presenter.setHandler(this.presenter.createSearchHandler());
                return;
            }
            case R.id.actionSort: {
                // The list reloads only through the dialog callback, once a sort order is picked.
                this.activity.showSortDialog(this.presenter.view::reloadItems);
                return;
            }
            case R.id.actionVersions: {
                try {
                    // The versions screen receives the current location serialized as JSON plus
                    // the current path; a JSON failure is rethrown unchecked.
                    Intent intent = new Intent(this.activity, VersionsActivity.class)
                            .putExtra("_", this.presenter.location.toJson().toString())
                            .putExtra("_____", this.presenter.getCurrentPath());
                    this.activity.filePickerLauncher.launch(intent);
                } catch (JSONException jsonError) {
                    throw new RuntimeException(jsonError);
                }
                return;
            }
            case R.id.actionGridView: {
                // Checked means grid view, so the stored flag and setListMode both get the
                // negation: checking the item stores false and switches the view to a grid.
                boolean checked = !item.isChecked();
                item.setChecked(checked);

                FilePrefs editor = FilePrefs.instance;
                SharedPreferences.Editor edit = editor.edit();
                edit.putBoolean("____________-", !checked);
                edit.apply();
                this.presenter.view.setListMode(!checked);
                return;
            }
            case R.id.actionLeaveShared: {
                // Offers to leave the share of the folder being shown, passed as a one-element
                // array, with onBack as the follow-up callback.
                this.activity.confirmLeaveShare(new FileEntry[]{this.presenter.location}, this::onBack);
            }
        }
    }

    @Override
    public void onItemLongClick(FileEntry item, FileRowViewHolder holder) {
        BaseLocation presenter = this.presenter;
        // A long press hands control to the menu handler that the presenter builds for that item.
        presenter.setHandler(presenter.createMenuHandler(item));
    }

    @Override
    public final boolean isFolderContent() {
        return true;
    }

    public BrowserActionHandler(BaseLocation presenter, FileBrowserActivity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public final boolean isSearchMode() {
        return false;
    }

    /**
     * Plain browsing never selects items; selection belongs to SelectionMode.
     */
    @Override
    public final boolean canSelect(FileEntry item) {
        return false;
    }
}
