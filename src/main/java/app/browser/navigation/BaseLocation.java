/*
 * Loads a folder listing in pages through NetworkClient and keeps it on this object. load fetches
 * the first page and replaces location and entries, while each onLoadStarted requests the next
 * 200-entry offset and appends the results. Both paths end in handleResult, which unlocks the
 * drawer, re-enables pull to refresh, and then either reopens the passphrase prompt or hands the
 * entries to the list callback. setController must have supplied view before any result arrives,
 * since handleResult reads it.
 */
package app.browser.navigation;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import app.browser.actions.FileActionHandler;
import app.browser.actions.BrowserActionHandler;
import app.browser.actions.SearchMode;
import app.browser.actions.SelectionMode;

import app.browser.nav.NavItem;

import app.files.model.FileEntry;

import app.portal.NetworkClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import filebrowser.FileRowViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import filelist.FileListFragment;

import app.cache.CacheEntry;
import app.thumbs.ThumbnailCache;
import app.upload.LocalFileStore;

/**
 * Base for browser locations. It holds the current folder, the loaded entries and the active
 * FileActionHandler that most NavItem calls go to. Subclasses supply the fetch request and the
 * handlers.
 */
public abstract class BaseLocation implements NavItem {
    public FileListFragment view;
    /**
     * Everything loaded so far; load replaces it and onLoadStarted appends to it, so it must be
     * non-null before the first onLoadStarted.
     */
    public FileEntry[] entries;
    /**
     * Null until setRefreshCallback first runs; setHandler notifies each entry and onAttach
     * empties it.
     */
    public ArrayList<NavItem.RefreshCallback> listeners;
    /**
     * Page index for onLoadStarted at 200 entries per page; load resets it to 0.
     */
    public int page = 0;
    /**
     * Set after the first successful load; until then onCreateOptionsMenu and hasFab return false.
     */
    public boolean loaded = false;
    public final FileBrowserActivity activity;
    public FileEntry location;
    public FileActionHandler handler;

    /**
     * Shared end of load, onLoadStarted and a passphrase retry. callback is the response callback
     * that produced result; it is handed to PassphraseRetryListener so a retried fetch reports
     * through the same code.
     */
    public static void handleResult(BaseLocation baseLocation, NetworkClient.ResponseCallback<CacheEntry> callback, FileListFragment.LoadCallback listener, CacheEntry result) {
        Objects.requireNonNull(baseLocation);
        // Thumbnails are loaded on every result, including a "PassphraseRequire" one.
        ThumbnailCache.load(result.entries);
        FileBrowserActivity fileBrowserActivity = baseLocation.activity;
        fileBrowserActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        baseLocation.view.swipeRefreshLayout.setEnabled(true);
        if (result.errorType.equalsIgnoreCase("PassphraseRequire")) {
            // the stored passphrase is missing or wrong: forget it and ask again
            String uid = baseLocation.location.cloudFolderInfo.uid;
            BackupLocation.passphrases.remove(uid);
            baseLocation.activity.showPassphraseDialog(baseLocation.location.name, new PassphraseRetryListener(baseLocation, callback));
        } else if (baseLocation.handler.isFolderContent()) {
            listener.onRemoteResults(result.entries, result.hasMore);
        }
    }

    /**
     * A new handler changes menus, subtitles and click behavior, so the activity and list are
     * redrawn before the listeners hear of it.
     */
    public final void setHandler(FileActionHandler handler) {
        this.handler = handler;
        activity.refresh();
        activity.refreshList();
        ArrayList<NavItem.RefreshCallback> changeListeners = listeners;
        if (changeListeners != null) {
            for (NavItem.RefreshCallback changeListener : changeListeners) {
                changeListener.onRefresh();
            }
        }
    }

    @Override
    public final String getTitle() {
        return location.name;
    }

    @Override
    public final void onLoadStarted(FileListFragment.LoadCallback listener) {
        // Example: after load page is 0, so this call makes it 1 and asks for start 200; the next
        // asks for 400.
        page++;
        NetworkClient.FetchResourcesRequest request = createRequest(false);
        request.start = page * 200;
        NetworkClient.fetchResourceList(request, new NetworkClient.ResponseCallback<CacheEntry>(activity) {
            @Override
            public void onSuccess(CacheEntry result) {
                FileEntry[] current = BaseLocation.this.entries;
                // The current array is copied into a larger one and the new page placed after the
                // old entries, so earlier rows keep their positions.
                FileEntry[] merged = Arrays.copyOf(current, current.length + result.entries.length);
                FileEntry[] added = result.entries;
                System.arraycopy(added, 0, merged, BaseLocation.this.entries.length, added.length);
                BaseLocation baseLocation = BaseLocation.this;
                baseLocation.entries = merged;
                BaseLocation.handleResult(baseLocation, this, listener, result);
            }

            @Override
            public void onError(Exception e) {
                // the failed page is asked for again on the next scroll
                page--;
                listener.onLoadError(e);
            }
        });
    }

    @Override
    public boolean canShare(FileEntry fileEntry) {
        // Sharing depends only on LocalFileStore.isOffline for the entry's href.
        return LocalFileStore.isOffline(fileEntry.href);
    }

    public BaseLocation(FileBrowserActivity activity, FileEntry location) {
        this.activity = activity;
        this.location = location;
        // activity and location are assigned first because the navigator's constructor reads
        // activity. Subclass fields, such as those of VersionLocation, are still unset at this
        // point, so createNavigator must not rely on them.
        handler = createNavigator();
    }

    @Override
    public void setController(FileListFragment view) {
        this.view = view;
    }

    public abstract NetworkClient.FetchResourcesRequest createRequest(boolean root);

    public abstract BrowserActionHandler createNavigator();

    @SuppressLint("InflateParams")
    public final void showCreateMenu() {
        BottomSheetDialog baseDialog = new BottomSheetDialog(activity);
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        // The parent is passed with attachToRoot false, so the view only takes layout parameters
        // from it and the dialog holds it.
        baseDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.bottom_menu_create_new, group, false));
        // Each option's listener gets the dialog so it can dismiss the sheet itself.
        baseDialog.findViewById(R.id.createFolder).setOnClickListener(new CreateFolderClickListener(this, baseDialog));
        baseDialog.findViewById(R.id.uploadFile).setOnClickListener(new UploadFileClickListener(this, baseDialog));
        baseDialog.findViewById(R.id.uploadPicture).setOnClickListener(new UploadPictureClickListener(this, baseDialog));
        baseDialog.show();
    }

    public abstract SearchMode createSearchHandler();

    public abstract SelectionMode createMenuHandler(FileEntry fileEntry);

    public final CharSequence getDefaultDescription(FileEntry fileEntry) {
        // Calls the NavItem default directly, bypassing the handler-based getSubtitle override in
        // this class.
        return NavItem.super.getSubtitle(fileEntry);
    }

    @Override
    public String getCurrentPath() {
        return location.href;
    }

    @Override
    public void onNavigateUp() {
        handler.onBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu until the first load succeeds, whatever the handler would add.
        return loaded && handler.prepareMenu(menu);
    }

    @Override
    public CharSequence getSubtitle(FileEntry fileEntry) {
        return handler.getDescription(fileEntry);
    }

    @Override
    public boolean hasFab() {
        // Same gate as the menu: no floating button before the first successful load.
        return loaded && handler.canSearchEverywhere();
    }

    @Override
    public void onItemClick(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder, int position) {
        handler.onItemClick(fileEntry, fileRowViewHolder, position);
    }

    @Override
    public boolean isRefreshable() {
        return handler.isBrowsing();
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        handler.onMenuItemSelected(item);
    }

    @Override
    public int getIconRes() {
        return handler.getEmptyIconRes();
    }

    @Override
    public int getEmptyTextRes() {
        return handler.getEmptyTextRes();
    }

    @Override
    public boolean isSplitTouchEnabled() {
        return handler.allowsSelection();
    }

    @Override
    public void onItemSelectionChanged(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder) {
        handler.onItemLongClick(fileEntry, fileRowViewHolder);
    }

    @Override
    public void setRefreshCallback(NavItem.RefreshCallback changeListener) {
        if (listeners == null) {
            // Created on first use; onAttach tolerates a null list.
            listeners = new ArrayList<>();
        }
        listeners.add(changeListener);
    }

    @Override
    public final void load(boolean root, FileListFragment.LoadCallback listener) {
        // A fresh load restarts paging so the next onLoadStarted asks for offset 200.
        page = 0;
        NetworkClient.fetchResourceList(createRequest(root), new NetworkClient.ResponseCallback<CacheEntry>(activity) {
            @Override
            public void onSuccess(CacheEntry result) {
                BaseLocation baseLocation = BaseLocation.this;
                FileEntry folder = result.root;
                // The server's root entry replaces location but keeps the name already shown, so
                // the title does not change after load.
                folder.name = baseLocation.location.name;
                baseLocation.location = folder;
                baseLocation.entries = result.entries;
                baseLocation.loaded = true;
                BaseLocation.handleResult(baseLocation, this, listener, result);
            }

            @Override
            public void onError(Exception e) {
                listener.onLoadError(e);
            }
        });
    }

    @Override
    public FileListFragment getController() {
        return view;
    }

    @Override
    public boolean canCopy(FileEntry fileEntry) {
        // Copy is allowed exactly when the handler would not let the entry be selected; canRename
        // below is the reverse test.
        return !handler.canSelect(fileEntry);
    }

    @Override
    public boolean canMove(FileEntry fileEntry) {
        return true;
    }

    @Override
    public boolean canRename(FileEntry fileEntry) {
        return handler.canSelect(fileEntry);
    }

    @Override
    public void onAttach() {
        // The list is cleared but kept, so later setRefreshCallback calls add to the same list.
        ArrayList<NavItem.RefreshCallback> changeListeners = listeners;
        if (changeListeners != null) {
            changeListeners.clear();
        }
    }
}
