package app.browser.navigation;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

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
import cache.EntryRegistry;

import filebrowser.FileRowViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import listing.FileListView;

import app.cache.CacheEntry;
import util.FileTypes;

/**
 * Base for browser locations. It holds the current folder, the loaded entries and the active
 * FileActionHandler that most NavItem calls go to. Subclasses supply the fetch request and the
 * handlers.
 */
public abstract class BaseLocation implements NavItem {
    public FileListView view;
    public FileEntry[] entries;
    public ArrayList<NavItem.ChangeListener> listeners;
    /**
     * Page index for loadMore at 200 entries per page; load resets it to 0.
     */
    public int page = 0;
    /**
     * Set after the first successful load; until then prepareMenu and hasActions return false.
     */
    public boolean loaded = false;
    public final FileBrowserActivity activity;
    public FileEntry location;
    public FileActionHandler handler;

    public static void handleResult(BaseLocation baseLocation, NetworkClient.ResponseCallback callback, FileListView.LoadListener listener, CacheEntry result) {
        Objects.requireNonNull(baseLocation);
        // Entries are registered on every result, including a "PassphraseRequire" one.
        EntryRegistry.register(result.entries);
        FileBrowserActivity fileBrowserActivity = baseLocation.activity;
        // Mode 0 unlocks the drawer, and pull-to-refresh is re-enabled after every result.
        fileBrowserActivity.drawerLayout.setDrawerLockMode(0);
        fileBrowserActivity.refreshLayout.setEnabled(true);
        if (result.errorType.equalsIgnoreCase("PassphraseRequire")) {
            // the stored passphrase is missing or wrong: forget it and ask again
            String uid = baseLocation.location.cloudFolderInfo.uid;
            BackupLocation.passphrases.remove(uid);
            // The retry reuses this callback, so its result comes back through the same onSuccess.
            baseLocation.activity.showPassphraseDialog(baseLocation.location.name, new PassphraseRetryListener(baseLocation, callback));
        } else if (baseLocation.handler.isCurrent()) {
            listener.onLoaded(result.entries, result.totalCount);
        }
    }

    /**
     * Refreshes the toolbar and list for the new handler before notifying change listeners.
     */
    public final void setHandler(FileActionHandler handler) {
        this.handler = handler;
        activity.refresh();
        activity.refreshList();
        ArrayList<NavItem.ChangeListener> changeListeners = listeners;
        if (changeListeners != null) {
            for (NavItem.ChangeListener changeListener : changeListeners) {
                changeListener.onChanged();
            }
        }
    }

    @Override
    public final String getTitle() {
        return location.name;
    }

    @Override
    public final void loadMore(FileListView.LoadListener listener) {
        // Incremented before the request: the first call uses page 1 and offset 200, the second
        // page 2 and offset 400.
        page++;
        NetworkClient.FetchResourcesRequest request = createRootItem(false);
        request.offset = page * 200;
        NetworkClient.fetchResourceList(request, new NetworkClient.ResponseCallback(activity) {
            @Override
            public void onSuccess(Object o) {
                CacheEntry result = (CacheEntry) o;
                FileEntry[] current = BaseLocation.this.entries;
                // New entries are appended after the existing ones, for example 200 + 150 gives
                // 350. entries must already be set by a load.
                FileEntry[] merged = Arrays.copyOf(current, current.length + result.entries.length);
                FileEntry[] added = result.entries;
                System.arraycopy(added, 0, merged, BaseLocation.this.entries.length, added.length);
                BaseLocation baseLocation = BaseLocation.this;
                baseLocation.entries = merged;
                BaseLocation.handleResult(baseLocation, this, listener, result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onComplete() {
                listener.onFinished();
            }
        });
    }

    @Override
    public boolean canOpen(FileEntry fileEntry) {
        return FileTypes.isSupported(fileEntry.href);
    }

    public BaseLocation(FileBrowserActivity activity, FileEntry location) {
        this.activity = activity;
        this.location = location;
        // Called from the base constructor before subclass fields are assigned, so createNavigator
        // must not read them.
        handler = createNavigator();
    }

    @Override
    public void setView(FileListView view) {
        this.view = view;
    }

    public abstract NetworkClient.FetchResourcesRequest createRootItem(boolean root);

    public abstract BrowserActionHandler createNavigator();

    @SuppressLint("InflateParams")
    public final void showCreateMenu() {
        BottomSheetDialog baseDialog = new BottomSheetDialog(activity);
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        baseDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.bottom_menu_create_new, group, false));
        baseDialog.findViewById(R.id.createFolder).setOnClickListener(new CreateFolderClickListener(this, baseDialog));
        baseDialog.findViewById(R.id.uploadFile).setOnClickListener(new UploadFileClickListener(this, baseDialog));
        baseDialog.findViewById(R.id.uploadPicture).setOnClickListener(new UploadPictureClickListener(this, baseDialog));
        baseDialog.show();
    }

    public abstract SearchMode createSearchHandler();

    public abstract SelectionMode createMenuHandler(FileEntry fileEntry);

    public final CharSequence getDefaultDescription(FileEntry fileEntry) {
        // Returns the NavItem default, bypassing the handler's override.
        return NavItem.super.getDescription(fileEntry);
    }

    @Override
    public void onCancel() {
        handler.onCancel();
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        return loaded && handler.prepareMenu(menu);
    }

    @Override
    public CharSequence getDescription(FileEntry fileEntry) {
        return handler.getDescription(fileEntry);
    }

    @Override
    public boolean hasActions() {
        return loaded && handler.hasActions();
    }

    @Override
    public void onItemClick(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder, int position) {
        handler.onItemClick(fileEntry, fileRowViewHolder, position);
    }

    @Override
    public boolean hasOptions() {
        return handler.hasOptions();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        handler.onMenuItemSelected(item);
    }

    @Override
    public int getEmptyIconRes() {
        return handler.getEmptyIconRes();
    }

    @Override
    public int getEmptyTextRes() {
        return handler.getEmptyTextRes();
    }

    @Override
    public boolean showsSearch() {
        return handler.showsSearch();
    }

    @Override
    public void onItemLongClick(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder) {
        handler.onItemLongClick(fileEntry, fileRowViewHolder);
    }

    @Override
    public void addChangeListener(NavItem.ChangeListener changeListener) {
        if (listeners == null) {
            // Created on first use; clearChangeListeners tolerates a null list.
            listeners = new ArrayList<>();
        }
        listeners.add(changeListener);
    }

    @Override
    public final void load(boolean root, FileListView.LoadListener listener) {
        // A fresh load restarts paging so the next loadMore asks for offset 200.
        page = 0;
        NetworkClient.fetchResourceList(createRootItem(root), new NetworkClient.ResponseCallback(activity) {
            @Override
            public void onSuccess(Object o) {
                CacheEntry result = (CacheEntry) o;
                BaseLocation baseLocation = BaseLocation.this;
                FileEntry folder = result.root;
                // The server's folder entry replaces location but keeps the name already shown.
                folder.name = baseLocation.location.name;
                baseLocation.location = folder;
                baseLocation.entries = result.entries;
                baseLocation.loaded = true;
                BaseLocation.handleResult(baseLocation, this, listener, result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onComplete() {
                listener.onFinished();
            }
        });
    }

    @Override
    public FileListView getView() {
        return view;
    }

    @Override
    public boolean showsMenuButton(FileEntry fileEntry) {
        return !handler.isSelectable(fileEntry);
    }

    @Override
    public boolean showsIcon(FileEntry fileEntry) {
        return true;
    }

    @Override
    public boolean showsCheckBox(FileEntry fileEntry) {
        return handler.isSelectable(fileEntry);
    }

    @Override
    public void clearChangeListeners() {
        ArrayList<NavItem.ChangeListener> changeListeners = listeners;
        if (changeListeners != null) {
            changeListeners.clear();
        }
    }
}
