/*
 * Presents the list of items the user has shared, rooted at the portal WebDAV path. The
 * constructor builds a synthetic root entry. The inner navigator, search and selection classes are
 * bound to this outer instance. The navigator and search both open a chosen entry as a
 * CloudDriveLocation, so leaving the root also leaves this view. Fetches ask the server for shared
 * items at unlimited depth under one fixed cache key.
 */
package app.browser.navigation;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import actionmenu.ActionMenuDialog;

import app.browser.actions.BrowserActionHandler;
import app.browser.actions.SearchMode;
import app.browser.actions.SelectionMode;

import app.browser.nav.NavItem;

import app.files.model.FileEntry;

import app.text.StringHelper;

import app.portal.NetworkClient;
import filebrowser.FileBrowserAdapter;

public class SharedByMeLocation extends BaseLocation {

  public SharedByMeLocation(FileBrowserActivity host) {
    // The root entry has to be built by a static helper because it is needed as a super argument,
    // before any instance state exists.
    super(host, createRootEntry(host));
  }

  @Override
  public BrowserActionHandler createNavigator() {
    return new SharedByMeStrategy();
  }

  @Override
  public SearchMode createSearchHandler() {
    return new SharedByMeSearch();
  }

  @Override
  public void showItemOptions(FileBrowserAdapter adapter, FileEntry item) {
    // Uses the CloudDrive dialog mode, so shared items get the same option set as cloud drive
    // entries.
    final ActionMenuDialog dialog = new ActionMenuDialog(activity, item, ActionMenuDialog.DialogMode.CloudDrive);
    dialog.show();
  }

  @Override
  public NetworkClient.FetchResourcesRequest createRequest(boolean cached) {
    // The cached argument is ignored; every request uses the same cache key, the sharedItems flag
    // and depth "Infinity", so one response covers shared items from the whole tree rather than
    // one folder level.
    final NetworkClient.FetchResourcesRequest request = new NetworkClient.FetchResourcesRequest("/ServicesPortal/webdav");
    request.cacheKey = "ShareByMe";
    request.sharedItems = true;
    request.depth = "Infinity";
    return request;
  }

  @Override
  public CharSequence getSubtitle(FileEntry node) {
    // Folders get an "in <parent>" subtitle; other entries fall back to the handler's description.
    if (node.folder) {
      final String parentPath = node.getParentPath();
      final String sharedLabel;
      // Items at the top level are labelled with the root folder name. Deeper items use the last
      // path segment, so a parent "/ServicesPortal/webdav/Team%20A" yields "Team%20A", which
      // decodes to "Team A".
      if ("/ServicesPortal/webdav".equals(parentPath)) {
        sharedLabel = activity.getString(R.string.rootFolderName);
      } else {
        sharedLabel = parentPath.substring(parentPath.lastIndexOf('/') + 1);
      }
      final String part1 = activity.getString(R.string.in) + " ";
      final SpannableString label =
          new SpannableString(StringHelper.newBuilder(part1).append(Uri.decode(sharedLabel)).toString());
      // The bold span starts after the localized prefix and its trailing space, so only the folder
      // name is bold; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
      label.setSpan(new StyleSpan(Typeface.BOLD), part1.length(), label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return label;
    }
    return handler.getDescription(node);
  }

  @Override
  public int getMenuId() {
    return R.id.fileBrowserNavigationSharedByMe;
  }

  @Override
  public SelectionMode createMenuHandler(FileEntry item) {
    return new SharedByMeItems(item);
  }

  @Override
  public boolean isNavigable() {
    return true;
  }

  @Override
  public boolean isSelectionEnabled() {
    return true;
  }

  /**
   * The root entry carries only an href and a localized title; all other fields keep their
   * FileEntry defaults.
   */
  private static FileEntry createRootEntry(FileBrowserActivity host) {
    final FileEntry node = new FileEntry();
    node.href = "/ServicesPortal/webdav";
    node.name = host.getString(R.string.fileBrowserNavigationSharedByMe);
    return node;
  }

  /**
   * Search is scoped to the WebDAV root and labelled as a cloud drive search, and each hit is
   * presented as a CloudDriveLocation.
   */
  public class SharedByMeSearch extends SearchMode {

    public SharedByMeSearch() {
      super(SharedByMeLocation.this);
    }

    @Override
    public String getRootPath() {
      return "/ServicesPortal/webdav";
    }

    @Override
    public int getScopeNameRes() {
      return R.string.searchLocationCloudDrive;
    }

    @Override
    public NavItem createItemPresenter(FileEntry data) {
      return new CloudDriveLocation(activity, data);
    }
  }

  public class SharedByMeItems extends SelectionMode {

    public SharedByMeItems(FileEntry item) {
      super(SharedByMeLocation.this, item);
    }
  }

  public class SharedByMeStrategy extends BrowserActionHandler {

    public SharedByMeStrategy() {
      super(SharedByMeLocation.this, SharedByMeLocation.this.activity);
    }

    @Override
    public BaseLocation getPresenterFor(FileEntry nextNode) {
      // Opening any folder from this list hands navigation over to a CloudDriveLocation.
      return new CloudDriveLocation(activity, nextNode);
    }

    @Override
    public int getEmptyIconRes() {
      // Icon and text shown when the shared-items list is empty.
      return R.drawable.shared_folder;
    }

    @Override
    public int getEmptyTextRes() {
      return R.string.emptySharedItems;
    }
  }
}
