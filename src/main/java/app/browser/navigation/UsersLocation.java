/*
 * Lists users, using one UsersLocation per node. A node whose href equals ShareUtils.cachedLabel
 * turns on searchMode. searchMode renames that node, enables navigation, blocks copying and
 * ignores selection changes. The navigator and search both produce further UsersLocation
 * instances. Requests fetch the node's href with no cache setting.
 */
package app.browser.navigation;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import actionmenu.ActionMenuDialog;

import app.browser.actions.BrowserActionHandler;
import app.browser.actions.SearchMode;
import app.browser.actions.SelectionMode;

import app.browser.nav.NavItem;

import app.files.model.FileEntry;

import app.util.ShareUtils;

import app.portal.NetworkClient;
import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

public final class UsersLocation extends BaseLocation {

  /**
   * Set only by the constructor, and read by onItemSelectionChanged, canCopy and isNavigable.
   */
  public boolean searchMode;

  public UsersLocation(FileBrowserActivity host, FileEntry node) {
    super(host, node);

    if (node.href.equals(ShareUtils.cachedLabel)) {
      searchMode = true;
      // Writes into the FileEntry object passed in, so anyone else holding that same object also
      // sees the search title.
      node.name = host.getString(R.string.search_users);
    }
  }

  @Override
  public BrowserActionHandler createNavigator() {
    return new UsersStrategy();
  }

  @Override
  public SearchMode createSearchHandler() {
    return new UsersSearch();
  }

  @Override
  public SelectionMode createMenuHandler(FileEntry item) {
    return new UsersItems(item);
  }

  @Override
  public void showItemOptions(FileBrowserAdapter adapter, FileEntry item) {
    final ActionMenuDialog dialog = new ActionMenuDialog(activity, item, ActionMenuDialog.DialogMode.Users);
    dialog.show();
  }

  @Override
  public NetworkClient.FetchResourcesRequest createRequest(boolean cached) {
    final NetworkClient.FetchResourcesRequest request = new NetworkClient.FetchResourcesRequest(location.href);
    // The cached argument is ignored and no cache option is set on the request.
    return request;
  }

  @Override
  public void onItemSelectionChanged(FileEntry node, FileRowViewHolder holder) {
    // In search mode a selection change does nothing; otherwise it is forwarded to the handler as
    // a long click on the row.
    if (searchMode) {
      return;
    }
    handler.onItemLongClick(node, holder);
  }

  @Override
  public int getMenuId() {
    return R.id.fileBrowserNavigationUsers;
  }

  @Override
  public void onViewCreated(View contentView) {
    final FileEntry current = location;
    // The button opens the create sheet in a listable folder; elsewhere it only creates a folder.
    if (current.actionsAllowed.listable) {
      showCreateMenu();
    } else {
      activity.createFolder(current.href);
    }
  }

  @Override
  public boolean canCopy(FileEntry item) {
    // Copying is allowed only outside search mode and only for items the handler will not select;
    // an item where canSelect returns true gives false.
    return !searchMode && !handler.canSelect(item);
  }

  @Override
  public boolean isNavigable() {
    // Only the search node, whose href equals ShareUtils.cachedLabel, is navigable.
    return searchMode;
  }

  @Override
  public boolean isSelectionEnabled() {
    return true;
  }

  public class UsersStrategy extends BrowserActionHandler {
    public UsersStrategy() {
      super(UsersLocation.this, UsersLocation.this.activity);
    }

    @Override
    public BaseLocation getPresenterFor(FileEntry nextNode) {
      return new UsersLocation(activity, nextNode);
    }
  }

  public class UsersItems extends SelectionMode {

    public UsersItems(FileEntry item) {
      super(UsersLocation.this, item);
    }
  }

  public class UsersSearch extends SearchMode {
    public UsersSearch() {
      super(UsersLocation.this);
    }

    @Override
    public String getRootPath() {
      // The search root is the same href the constructor checks, so the root presenter for it
      // starts in searchMode.
      return ShareUtils.cachedLabel;
    }

    @Override
    public int getScopeNameRes() {
      return R.string.search_users;
    }

    @Override
    public NavItem createItemPresenter(FileEntry data) {
      return new UsersLocation(activity, data);
    }
  }
}
