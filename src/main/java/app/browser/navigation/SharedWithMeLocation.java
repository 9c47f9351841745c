/*
 * Presents folders shared with the user, using one SharedWithMeLocation per folder. The navigator
 * and search both create further SharedWithMeLocation instances, so browsing stays in this view.
 * Each item's detail line shows its permission level. Requests fetch the current href and honour
 * the caller's cache flag. The root at ShareUtils.cachedString is the only navigable location, and
 * it is also the search scope.
 */
package app.browser.navigation;

import android.view.Menu;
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

public class SharedWithMeLocation extends BaseLocation {

  /**
   * Unlike the shared-by-me view, the entry comes from the caller, whether that is the root or a
   * folder opened from the navigator or from search.
   */
  public SharedWithMeLocation(FileBrowserActivity host, FileEntry node) {
    super(host, node);
  }

  @Override
  public BrowserActionHandler createNavigator() {
    return new SharedWithMeStrategy();
  }

  @Override
  public SearchMode createSearchHandler() {
    return new SharedWithMeSearch();
  }

  @Override
  public CharSequence getItemDetail(FileEntry node) {
    final int labelRes;
    // Each of the four permission values maps to its own localized label, for example ReadOnly to
    // the read-only string.
    switch (node.permission) {
      case None:
        labelRes = R.string.permissionDenied;
        break;
      case PreviewOnly:
        labelRes = R.string.permissionPreviewOnly;
        break;
      case ReadOnly:
        labelRes = R.string.permissionReadOnly;
        break;
      case ReadWrite:
        labelRes = R.string.permissionReadWrite;
        break;
      default:
        labelRes = 0;
        break;
    }
    return activity.getString(labelRes);
  }

  @Override
  public SelectionMode createMenuHandler(FileEntry item) {
    return new SharedWithMeItems(item);
  }

  @Override
  public void showItemOptions(FileBrowserAdapter adapter, FileEntry item) {
    // The SharedWithMe dialog mode selects the option set used for items other users shared.
    final ActionMenuDialog dialog = new ActionMenuDialog(activity, item, ActionMenuDialog.DialogMode.SharedWithMe);
    dialog.show();
  }

  @Override
  public NetworkClient.FetchResourcesRequest createRequest(boolean cached) {
    final NetworkClient.FetchResourcesRequest request = new NetworkClient.FetchResourcesRequest(location.href);
    // The cache flag passes straight through, so the caller decides whether a cached listing may
    // answer.
    request.useCache = cached;
    return request;
  }

  @Override
  public int getMenuId() {
    return R.id.fileBrowserNavigationSharedWithMe;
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
  public boolean isNavigable() {
    // True only at the shared-with-me root, whose href equals ShareUtils.cachedString; any
    // subfolder returns false.
    return location.href.equals(ShareUtils.cachedString);
  }

  @Override
  public boolean isSelectionEnabled() {
    return true;
  }

  public class SharedWithMeSearch extends SearchMode {
    public SharedWithMeSearch() {
      super(SharedWithMeLocation.this);
    }

    @Override
    public String getRootPath() {
      return ShareUtils.cachedString;
    }

    @Override
    public int getScopeNameRes() {
      return R.string.searchLocationSharedWithMe;
    }

    @Override
    public NavItem createItemPresenter(FileEntry data) {
      return new SharedWithMeLocation(activity, data);
    }

    @Override
    public boolean prepareMenu(Menu menu) {
      // Runs the base preparation first, so hiding the show-deleted action afterwards overrides
      // whatever the base set. The method returns true whatever the base returned.
      super.prepareMenu(menu);
      menu.findItem(R.id.actionShowDeleted).setVisible(false);
      return true;
    }
  }

  public class SharedWithMeItems extends SelectionMode {

    public SharedWithMeItems(FileEntry item) {
      super(SharedWithMeLocation.this, item);
    }
  }

  public class SharedWithMeStrategy extends BrowserActionHandler {

    public SharedWithMeStrategy() {
      super(SharedWithMeLocation.this, SharedWithMeLocation.this.activity);
    }

    @Override
    public BaseLocation getPresenterFor(FileEntry nextNode) {
      // Folders opened here stay inside the shared-with-me view.
      return new SharedWithMeLocation(activity, nextNode);
    }
  }
}
