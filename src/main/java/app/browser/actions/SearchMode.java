/*
 * Runs file searches for a presenter's location and owns the search view in the options menu while
 * active. Each text change cancels the running request through its FlagHolder and starts a new
 * one. SearchResultsCallback then keeps the results and clears searchHandle. Collapsing the search
 * view puts the folder's entries and a navigator handler back. Subclasses supply the root path,
 * the scope name resource and the presenter for tapped folders.
 */
package app.browser.actions;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import app.browser.nav.NavItem;
import app.browser.navigation.BaseLocation;
import app.browser.navigation.VersionLocation;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.preview.FileOpener;
import app.prefs.FilePrefs;
import app.thumbs.CacheConfig;
import app.util.ShareUtils;
import app.CustomToast;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import filebrowser.FileRowViewHolder;
import filelist.FileListFragment;
import filelist.FileListLoader;

import java.util.Locale;

public abstract class SearchMode implements FileActionHandler {
    public BaseLocation presenter;
    public boolean everywhere;
    /**
     * True until the first prepareMenu, which alone leaves the search field focused; later menu
     * rebuilds clear the focus.
     */
    public boolean needsFocus;
    public boolean searching;
    public String query;
    public SearchView searchView;
    /**
     * Handle of the request in flight; setting its flag marks the request cancelled, and
     * SearchResultsCallback then drops its results. Null when no search is pending.
     */
    public NetworkClient.FlagHolder searchHandle;
    public final FileBrowserActivity context;
    public final FileListFragment loader;
    /**
     * Results of the last finished search; file taps index into this array rather than into the
     * presenter's entries.
     */
    public FileEntry[] searchResults;

    public SearchMode(BaseLocation loc) {
        this.query = "";
        this.needsFocus = true;
        this.searching = false;
        this.presenter = loc;
        // Searching everywhere starts switched on when the location's href occurs within the root
        // path, e.g. when the search begins at the root itself.
        this.everywhere = this.getRootPath().contains(loc.location.href);
        this.context = loc.activity;
        this.loader = loc.view;
        // Until results arrive, the list shows recent searches.
        this.loader.showRecentSearches();
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        FileBrowserActivity activity = this.context;
        activity.getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem showDeletedItem = menu.findItem(R.id.actionShowDeleted);

        FilePrefs prefs = FilePrefs.instance;

        boolean listMode = prefs.getBoolean("____________-", true);

        boolean showDeleted = prefs.getBoolean("___________", false);

        showDeletedItem.setChecked(showDeleted);
        showDeletedItem.setIcon(showDeleted ? R.drawable.hide_deleted_white : R.drawable.menu_show_deleted);


        MenuItem searchEverywhereItem = menu.findItem(R.id.actionSearchEverywhere);

        // The item's title is the search-in label followed by the subclass's scope name.
        String s = this.context.getString(R.string.searchIn) + " " + this.context.getString(this.getScopeNameRes());

        searchEverywhereItem.setTitle(s);

        // When already searching everywhere, the item shows checked and cannot be toggled from
        // this menu.
        if (this.everywhere) {
            searchEverywhereItem.setEnabled(false);
            searchEverywhereItem.setChecked(true);
        }

        MenuItem searchItem = menu.findItem(R.id.actionSearch);

        this.searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String string) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String string) {
                // Callbacks with unchanged text, such as the one from setQuery below, are ignored
                // so they do not restart the search.
                if (!query.equals(string)) {
                    // A pending request is flagged cancelled and its animation hidden before the
                    // new query is stored and searched.
                    if (searchHandle != null) {
                        searchHandle.flag = true;
                        loader.setSearchAnimationVisible(false);
                    }
                    query = string;

                    NetworkClient.FlagHolder flag = searchHandle;

                    if (flag == null || flag.flag) {
                        startSearch();
                    } else {
                        searching = true;
                    }
                }
                return true;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing cancels any running search, then restores the folder's own items, the
                // browsing navigator and the empty state.
                // The view clears its text as it collapses: that must not search for "".
                searchView.setOnQueryTextListener(null);
                if (searchHandle != null) {
                    searchHandle.flag = true;
                    loader.setSearchAnimationVisible(false);
                }

                FileEntry[] entries = SearchMode.this.presenter.entries;
                loader.adapter.setEntries(entries);
                loader.adapter.notifyDataSetChanged();
                presenter.setHandler(presenter.createNavigator());
                if (entries.length > 0) {
                    loader.hideEmptyState();
                } else {
                    loader.showEmptyState();
                }

                // listMode was read when the menu was built; a stored grid choice is reapplied to
                // the folder view.
                if (!listMode) loader.setListMode(false);

                return true;
            }

            @Override
            public final boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        // Expanding at once keeps the search field open for as long as this handler is active.
        searchItem.expandActionView();
        if (!this.needsFocus) {
            this.searchView.setFocusable(false);
            this.searchView.clearFocus();
        }

        this.needsFocus = false;

        // Puts the current query back into the field without submitting it, e.g. after the menu is
        // rebuilt.
        searchView.setQuery(this.query, false);
        return true;
    }

    @Override
    public final void onItemClick(FileEntry item, FileRowViewHolder holder, int position) {
        if (item.folder) {
            this.context.showFileList(this.createItemPresenter(item), true);
        } else {
            // Previews page through searchResults, and the last argument is false only for a
            // VersionLocation.VersionSearchHandler.
            FileOpener.openPreview(this.context, item, position, this.searchResults, this.presenter.getCurrentPath(), !(this instanceof VersionLocation.VersionSearchHandler));
        }
    }

    public abstract NavItem createItemPresenter(FileEntry item);

    @Override
    public final boolean isBrowsing() {
        return false;
    }

    @Override
    public final int getEmptyIconRes() {
        return R.drawable.search;
    }

    @Override
    public final int getEmptyTextRes() {
        // The empty message names the whole drive or the current folder, matching the scope in
        // use.
        return this.everywhere ? R.string.searchEmptyResultsCloudDrive : R.string.searchEmptyResultsCurrentFolder;
    }

    @Override
    public final void onBack() {
    }

    @Override
    public CharSequence getDescription(FileEntry item) {
        return ShareUtils.buildFolderLabel(this.context, item);
    }

    @Override
    public final void onItemLongClick(FileEntry item, FileRowViewHolder holder) {
    }

    @Override
    public final boolean isFolderContent() {
        return false;
    }

    @Override
    public final boolean isSearchMode() {
        return true;
    }

    @Override
    public final boolean canSelect(FileEntry item) {
        return false;
    }

    public void startSearch() {
        // The scope is the root path when everywhere is set, otherwise the current folder. A depth
        // of Infinity includes every subfolder. A search still in flight is cancelled first, so its
        // results cannot replace this one's.
        if (this.searchHandle != null) this.searchHandle.flag = true;
        NetworkClient.FetchResourcesRequest request = new NetworkClient.FetchResourcesRequest(this.everywhere ? this.getRootPath() : this.presenter.location.href);
        request.searchCriteria = this.query;
        request.depth = "Infinity";
        request.cloudFolderType = this.getSearchScope();
        this.searching = false;

        FileListFragment loader = this.presenter.view;

        FileListFragment.ResultHandler callback = new SearchResultsCallback(this);

        NetworkClient.FlagHolder handle = new NetworkClient.FlagHolder();

        FileListLoader gen = new FileListLoader(loader, loader.activity, handle, callback);

        gen.onCacheMiss();

        NetworkClient.fetchResourceList(request, gen);

        // The handle is stored only after the request is issued; until then searchHandle still
        // refers to the cancelled earlier request.
        this.searchHandle = handle;
    }

    public String getSearchScope() {
        // Sent as the request's cloudFolderType; subclasses may override it for other folder
        // kinds.
        return "Personal";
    }

    @Override
    public final void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionShowDeleted: {
                // Toggles the stored deleted-items flag, clears cached thumbnails and reruns the
                // current search, if there is one, under the new setting.
                boolean show = !item.isChecked();
                item.setChecked(show);
                item.setIcon(show ? R.drawable.hide_deleted_white : R.drawable.menu_show_deleted);

                FilePrefs.PrefsEditor editor = (FilePrefs.PrefsEditor) FilePrefs.instance.edit();
                editor.putBoolean("___________", show);
                editor.apply();

                CacheConfig.thumbnailEntries.clear();

                CustomToast.makeToastFromResource(this.context, show ? R.string.action_show_deleted : R.string.action_hide_deleted).show();

                if (!this.query.isEmpty()) this.startSearch();

                return;
            }
            case R.id.actionSearchEverywhere: {
                // Switches the scope between the root path and the current folder; a non-empty
                // query is searched again at once.
                this.everywhere = !this.everywhere;
                item.setChecked(this.everywhere);
                if (!this.query.isEmpty()) this.startSearch();
                return;
            }
            case R.id.audioSearch: {
                // Starts speech recognition with a free-form model in US English; the result goes
                // to the activity's launcher.
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.LANGUAGE", Locale.US.toLanguageTag());
                this.context.scanLauncher.launch(intent);
                return;
            }
            case R.id.actionSort: {
                // The search is rerun after a sort order is chosen.
                this.context.showSortDialog(this::startSearch);
            }
        }
    }

    /**
     * String resource naming the wide scope, used in the title of the search-everywhere item.
     */
    public abstract int getScopeNameRes();

    /**
     * Path searched when everywhere is set; the constructor also checks it to pick the initial
     * scope.
     */
    public abstract String getRootPath();
}
