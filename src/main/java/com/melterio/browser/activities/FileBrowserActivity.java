/*
 * Hosts the main file browser screen: a drawer, a bottom navigation bar and a floating button
 * around a file list whose current location is a NavItem held in controller. Drawer clicks,
 * bottom-navigation selections and launch extras all lead to showFileList with a new location, and
 * navigateTo first trims the fragment back stack through clearBackStack or openHomeFolder.
 * setController, updateFab and the offline snackbar together reflect the networkAvailable flag and
 * the current controller. Copy, move and restore requests go through NetworkClient with progress
 * callbacks that hand the server task to followTask. onCreate must assign backStack and the drawer
 * toggle before the methods that use them run.
 */
package com.melterio.browser.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melterio.networks.android.R;
import com.melterio.providers.MelterioFileProvider;
import com.melterio.settings.SettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.CustomToast;
import app.BaseActivity;
import app.NoOpRunnable;

import app.actions.ReadOnlySnackbarListener;
import app.actions.SortOrderClickListener;
import app.actions.BaseFileFragment;
import app.actions.VersionsResultListener;
import app.actions.PreferencesLoader;
import app.actions.ReadOnlyStatusCallback;
import app.actions.RefreshTask;
import app.actions.SessionUpdateTask;
import app.actions.ViewClickListener;
import app.actions.UploadResultListener;
import actions.CopyMoveResultListener;
import app.actions.SpeechResultListener;
import app.actions.CopyMoveCompletionTask;
import app.actions.RestoreCompletionTask;
import app.actions.BottomNavListener;
import app.actions.ScrollListener;
import app.actions.NavigationClickListener;

import app.upload.UploadQueue;

import app.shortcuts.ShortcutAdapter;

import app.browser.nav.ActivityNavItem;
import app.browser.nav.OfflineNavItem;
import app.browser.nav.NavItem;
import app.browser.nav.UploadsNavItem;

import app.browser.navigation.BackupLocation;
import app.browser.navigation.CloudDriveLocation;
import app.browser.navigation.BaseLocation;
import app.browser.navigation.SharedByMeLocation;
import app.browser.navigation.SharedWithMeLocation;
import app.browser.navigation.UsersLocation;

import app.log.LogUtil;
import app.ActivityResultConsumer;

import app.text.StringHelper;
import app.util.ShareUtils;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.portal.SystemStatusTask;
import app.prefs.FilePrefs;

import app.async.AsyncHelper;
import app.concurrent.AppExecutors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileBrowserActivity extends BaseFileFragment {

    public static final int NIGHT_MODE_UNDEFINED = 0;

    public FragmentManager backStack;

    public int nightMode;
    public DrawerLayout drawerLayout;
    public BottomNavigationView bottomNavigation;
    public ShortcutAdapter shortcutAdapter;

    public FloatingActionButton fab;
    public ActionBarDrawerToggle drawerToggle;
    public Drawable avatarDrawable;

    public ActivityResultLauncher<Intent> filePickerLauncher;
    public ActivityResultLauncher<Intent> uploadLauncher;
    public ActivityResultLauncher<Intent> downloadLauncher;

    public ActivityResultLauncher<Intent> scanLauncher;

    public Snackbar offlineSnackbar;

    public Snackbar readOnlySnackbar;

    public Runnable pendingAction;

    /**
     * Registered with UploadQueue in onCreate and removed in onDestroy; only completed uploads
     * matter here. For a finished path "/a/b/c.txt" the parent is "/a/b", and the list reloads
     * only when that equals the href of the location on screen.
     */
    public UploadQueue.UploadListener sessionListener = new UploadQueue.UploadListener() {
        @Override
        public void onProgress(String path, int percent) {
        }

        @Override
        public void onRemoved(String path) {
        }

        @Override
        public void onError(String messageOrId) {
        }

        @Override
        public void onComplete(String path) {
            // Only BaseLocation controllers have a location href to compare against; other nav
            // items never reload here.
            if (controller instanceof BaseLocation) {
                String parent = ((BaseLocation)controller).location.href;
                String directory = path.substring(0, path.lastIndexOf('/'));
                if (parent.equals(directory)) {
                    getFileList().reloadItems();
                }
            }
        }
    };

    @Override
    public void loadContent() {
        // The drawer indicator is shown only while the controller reports itself navigable;
        // otherwise the home button acts as back (see onOptionsItemSelected).
        updateDrawerIndicator(controller.isNavigable());
    }

    @Override
    public void onReadOnlyChanged(boolean readOnlyMode) {
        // Entering read-only mode shows a dialog that cannot be cancelled, so the user must press
        // its button, which ReadOnlySnackbarListener handles.
        if (readOnlyMode) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.read_only_mode_message_title)
                    .setMessage(R.string.read_only_mode_message_body)
                    .setPositiveButton(R.string.read_only_mode_message_action,
                            new ReadOnlySnackbarListener(this))
                    .setCancelable(false)
                    .show();
        } else {
            // Leaving read-only mode only acts if the read-only snackbar is showing: the button is
            // updated first, then the snackbar is dismissed.
            if (readOnlySnackbar != null && readOnlySnackbar.isShown()) {
                updateFab();
                readOnlySnackbar.dismiss();
            }
        }
    }

    /**
     * Refreshes the menu and the floating action button
     */
    @Override
    public void refresh() {
        super.refresh();
        updateFab();
    }

    /**
     * Switches the file browser to the given {@link NavItem} and shows or hides the offline snackbar
     *
     * @param controller - the controller to show
     */
    @Override
    public void setController(NavItem controller) {
        this.controller = controller;
        setTitle(controller.getTitle());
        String path = controller.getHeaderText();
        getSupportActionBar().setSubtitle(path);
        super.refresh();

        // networkAvailable is read once, so the snackbar choice below matches the button state
        // updateFab just used.
        boolean wasOnline = networkAvailable;
        updateFab();

        // Online with the snackbar up: the login state is refreshed, a list marked stale is
        // reloaded, and the snackbar goes away. Offline with no snackbar: it is shown. The other
        // two cases leave it as it is.
        if (wasOnline && offlineSnackbar.isShown()) {
            LogUtil.log("FileBrowserActivity", "hide snackBar");
            requestLoginUpdate();
            if (getFileList().needsReload()) {
                getFileList().reloadItems();
            }
            offlineSnackbar.dismiss();
        } else if (!wasOnline && !offlineSnackbar.isShown()) {
            LogUtil.log("FileBrowserActivity", "show snackBar");
            offlineSnackbar.show();
        }
    }

    /**
     * Takes a drawer or bottom-navigation view id. Activity and cloud drive clear the whole back
     * stack; the other locations use openHomeFolder, which keeps the root entry when the first
     * bottom tab is already checked. Settings starts its own activity and leaves the back stack
     * alone. Unknown ids do nothing.
     */
    public void navigateTo(int id) {
        switch (id) {
            case R.id.bottomNavActivity: {
                clearBackStack(true);

                showFileList(new ActivityNavItem(this), true);
            }
            break;
            case R.id.fileBrowserNavigationCloudDrive: {
                clearBackStack(true);
                // Cloud drive is the first bottom-navigation item, so that item is checked to
                // match.
                bottomNavigation.getMenu().getItem(0).setChecked(true);

                showFileList(new CloudDriveLocation(this), true);
            }
            break;
            case R.id.fileBrowserNavigationOffline: {
                openHomeFolder();

                showFileList(new OfflineNavItem(this), true);
            }
            break;
            case R.id.fileBrowserNavigationBackups: {
                openHomeFolder();

                showFileList(new BackupLocation(this), true);
            }
            break;
            case R.id.fileBrowserNavigationSharedByMe: {
                openHomeFolder();

                showFileList(new SharedByMeLocation(this), true);
            }
            break;
            case R.id.fileBrowserNavigationSharedWithMe: {
                openHomeFolder();

                try {
                    // The shared-with-me root comes from a JSON object stored in FilePrefs; if
                    // parsing fails, the error is logged and a dialog with a no-op action is shown
                    // instead of a location.
                    final FileEntry receiveFrom = new FileEntry(
                            new JSONObject(FilePrefs.instance.getString("_______________________", null)));

                    showFileList(new SharedWithMeLocation(this, receiveFrom), true);
                } catch (JSONException e) {
                    StringHelper.logJsonError("error on change behavior to shared with me folder: ", e, "FileBrowserActivity");
                    showConfirmDialog(R.string.error_message_title,
                            R.string.error_message_shared_with_me_change_behavior,
                            R.string.error_message_action_button,
                            NoOpRunnable.INSTANCE);
                }
            }
            break;
            case R.id.fileBrowserNavigationUsers: {
                openHomeFolder();

                try {
                    // Same as shared with me: the users root is parsed from stored JSON, and a
                    // parse error shows its own dialog.
                    FileEntry parent =
                            new FileEntry(new JSONObject(FilePrefs.instance.getString("______________________", null)));

                    showFileList(new UsersLocation(this, parent), true);
                } catch (JSONException e) {
                    StringHelper.logJsonError("error on change behavior to users folder: ", e, "FileBrowserActivity");
                    showConfirmDialog(R.string.error_message_title,
                            R.string.error_message_users_change_behavior,
                            R.string.error_message_action_button,
                            NoOpRunnable.INSTANCE);
                }
            }
            break;
            case R.id.fileBrowserNavigationUploads: {
                openHomeFolder();

                showFileList(new UploadsNavItem(this), true);
            }
            break;
            case R.id.fileBrowserNavigationSetting: {
                startActivity(new Intent(FileBrowserActivity.this, SettingsActivity.class));
            }
            break;
        }
    }

    /**
     * With execOnRoot false the first entry survives: a back stack of 3 entries gets 2 pops, and
     * with true it gets 3. popBackStack only queues each pop, so the stack shrinks after this
     * returns. The null check matters because onCreate calls this before drawerToggle exists.
     */
    public final void clearBackStack(boolean execOnRoot) {
        if (drawerToggle != null) {
            updateDrawerIndicator(true);
        }

        final FragmentManager fm = backStack;
        final int count = fm.getBackStackEntryCount();
        // unless the root is cleared too, the first entry in the back stack is kept
        for (int i = execOnRoot ? 0 : 1; i < count; ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Puts the user on the first bottom tab. Coming from another tab, the whole stack is cleared
     * and the tab is checked. Already on it, the root entry is kept and only the entries above it
     * are popped.
     */
    public final void openHomeFolder() {
        if (!bottomNavigation.getMenu().getItem(0).isChecked()) {
            clearBackStack(true);
            bottomNavigation.getMenu().getItem(0).setChecked(true);
        } else {
            clearBackStack(false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Reads the copy flag, the target path and a JSON array of entries from the result intent,
     * then sends one copy or move request for the current path. Any exception, from JSON parsing
     * or from the request call, ends in a toast with its message.
     */
    public final void startCopyOrMove(Intent data) {
        try {
            final boolean isCopy = data.getBooleanExtra("_", false);
            final String targetPath = data.getStringExtra("___");

            final JSONArray jsonArray = new JSONArray(data.getStringExtra("__"));

            final int length = jsonArray.length();
            final FileEntry[] entries = new FileEntry[length];
            for (int i = 0; i < length; ++i) {
                entries[i] = new FileEntry(jsonArray.getJSONObject(i));
            }

            // The name only labels log lines and is passed on to the callback and completion task.
            final String operationName = isCopy ? "Copy" : "Move";
            LogUtil.log("FileBrowserActivity", operationName + " - start");
            NetworkClient.copyOrMoveResources(
                    isCopy,
                    entries,
                    targetPath,
                    controller.getCurrentPath(),
                    new CopyMoveCallback(this, operationName, isCopy, entries, targetPath));
        } catch (final Exception e) {
            CustomToast.makeToast(this, e.getLocalizedMessage()).show();
        }
    }

    /**
     * Follows the copy or move that startCopyOrMove sent; CopyMoveCompletionTask runs when the
     * server task ends.
     */
    public static class CopyMoveCallback extends NetworkClient.ProgressCallback<Pair<String, NetworkClient.UserCommand>> {
        public final FileBrowserActivity activity;
        public final String operationName;
        public final boolean isCopy;
        public final FileEntry[] entries;
        public final String targetPath;

        public CopyMoveCallback(FileBrowserActivity activity, String operationName, boolean isCopy, FileEntry[] entries, String targetPath) {
            // The progress dialog text depends on the operation: copyProgress for a copy,
            // moveProgress for a move.
            super(activity, isCopy ? R.string.copyProgress : R.string.moveProgress);
            this.activity = activity;
            this.operationName = operationName;
            this.isCopy = isCopy;
            this.entries = entries;
            this.targetPath = targetPath;
        }

        @Override
        public void onSuccess(final Pair<String, NetworkClient.UserCommand> pr) {
            LogUtil.log("FileBrowserActivity", operationName + " - follow task");
            // pr.first and pr.second describe the server task; followTask tracks it, with this
            // callback reporting progress, and runs CopyMoveCompletionTask when it ends.
            activity.followTask(pr.first, pr.second, this,
                    new CopyMoveCompletionTask(this, operationName, isCopy, entries, targetPath, pr));
        }

        @Override
        public void onError(final Exception e) {
            // On failure the progress dialog opened by the superclass is closed before the toast
            // shows the error.
            progressDialog.dismiss();
            CustomToast.makeToast(activity, e.getLocalizedMessage()).show();
        }
    }

    /**
     * The button is hidden before the icon changes, so an icon swap is never seen on a visible
     * button. It is shown again only when the network is available and the controller wants a
     * button.
     */
    public void updateFab() {
        final boolean showButton = networkAvailable && controller.hasFab();

        fab.hide();
        fab.setImageResource(controller.getAddIconRes());

        if (showButton) {
            fab.show();
        }
    }

    public final void updateDrawerHeader() {
        final TextView avatarText = findViewById(R.id.drawerAvatar);
        final ImageView avatarImage = findViewById(R.id.drawerAvatarImg);

        // Without a downloaded avatar bitmap, the initials text stands in for the image; exactly
        // one of the two views is visible.
        if (ShareUtils.avatarBitmap == null) {
            avatarText.setText(ShareUtils.getInitials());
            avatarText.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
        } else {
            avatarImage.setClipToOutline(true);
            avatarImage.setImageBitmap(ShareUtils.avatarBitmap);
            avatarImage.setVisibility(View.VISIBLE);
            avatarText.setVisibility(View.GONE);
        }

        final TextView usernameText = findViewById(R.id.drawerUsername);
        usernameText.setText(ShareUtils.displayName);

        final TextView email = findViewById(R.id.drawerEmail);
        email.setText(ShareUtils.email);

        final ProgressBar quota = findViewById(R.id.storageQuota);
        final TextView quotaText = findViewById(R.id.storageQuotaText);

        final View sharedByMe = findViewById(R.id.fileBrowserNavigationSharedByMe);
        sharedByMe.setVisibility(ShareUtils.showSharedByMe ? View.VISIBLE : View.GONE);

        final View sharedWithMe = findViewById(R.id.fileBrowserNavigationSharedWithMe);
        // Shared with me and users stay hidden while their cached value is null, so navigateTo can
        // only be reached for them once those values exist.
        sharedWithMe.setVisibility(ShareUtils.cachedString == null ? View.GONE : View.VISIBLE);

        final View users = findViewById(R.id.fileBrowserNavigationUsers);
        users.setVisibility(ShareUtils.cachedLabel == null ? View.GONE : View.VISIBLE);

        final long totalQuota = ShareUtils.calculatedQuota;
        // A quota of zero or less hides both the bar and its text, which also avoids dividing by
        // zero below.
        if (totalQuota > 0) {
            // The division is done in double, so the ratio is not cut to 0 first: 950 used of 1000
            // gives 95, and 95 or more colors the bar with the theme's error color.
            final int usedPercent = (int)((double) ShareUtils.foldersSize / totalQuota * 100.0);
            quota.setProgress(usedPercent);
            quotaText.setText(ShareUtils.getStorageQuotaText(this));

            // color the progress bar
            final Drawable progressDrawable = quota.getProgressDrawable().mutate();
            if (usedPercent >= 95) {
                final int color = ContextCompat.getColor(this, resolveThemeAttribute(R.attr.errorColor));
                progressDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            } else {
                progressDrawable.clearColorFilter();
            }

        } else {
            quota.setVisibility(View.GONE);
            quotaText.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the list preferences the portal requests use: sort field, direction and whether
     * deleted items show (the keys the sort dialog and the show-deleted toggle write).
     */
    public void initDefaults() {
        final FilePrefs prefs = FilePrefs.instance;
        NetworkClient.FetchResourcesRequest.ascending = prefs.getBoolean("____________", true);
        NetworkClient.FetchResourcesRequest.sortField =
                NetworkClient.FetchResourcesRequest.SortField.values()[prefs.getInt("_____________", 0)];
        NetworkClient.FetchResourcesRequest.includeDeleted = prefs.getBoolean("___________", false);
    }

    /**
     * Rebinds the rows of the list on screen, e.g. after the location's handler changed.
     */
    public void refreshList() {
        // Rebinds the existing rows without fetching anything from the server.
        getFileList().adapter.notifyDataSetChanged();
    }

    /**
     * Puts the current location into selection mode, or back to browsing; other controllers are
     * left as they are.
     */
    public void setSelectionMode(boolean on) {
        // Acts only when the handler's allowsSelection flag differs from the requested state, so
        // repeated calls do nothing. Turning on installs a menu handler created with null; turning
        // off defers to the current handler's onBack.
        if (controller instanceof BaseLocation location && location.handler.allowsSelection() != on) {
            if (on) {
                location.setHandler(location.createMenuHandler(null));
            } else {
                location.handler.onBack();
            }
        }
    }

    /**
     * Puts the current location into search mode, or back to browsing.
     */
    public void setSearchMode(boolean on) {
        // Swaps in a search handler or a plain navigator only when the current search state
        // differs from the requested one.
        if (controller instanceof BaseLocation location && location.handler.isSearchMode() != on) {
            location.setHandler(on ? location.createSearchHandler() : location.createNavigator());
        }
    }

    /**
     * Checks the stored session in the background and requests an update of the login state
     */
    public final void requestLoginUpdate() {
        LogUtil.log("FileBrowserActivity", "requestLoginUpdate");
        final FilePrefs prefs = FilePrefs.instance;
        // Two independent updates start here: the promise chain restores the cached session values,
        // updates the session off the UI thread, then refreshes; the read-only status request is
        // posted to the main executor.
        final PreferencesLoader preferencesLoader = new PreferencesLoader(prefs);
        // The loader's result is discarded; the task only orders the session update after the
        // cached preferences are loaded.
        final AsyncHelper<Object> task = AsyncHelper.execute(() -> { preferencesLoader.run(); return null; }, null, false);
        final SessionUpdateTask sessionUpdateTask = new SessionUpdateTask(this, prefs);
        task.then(sessionUpdateTask, AppExecutors.main)
                .whenDone(
                        new RefreshTask(this)::run);
        final ReadOnlyStatusCallback loginUpdateCallback = new ReadOnlyStatusCallback(this, this);
        // The read-only status request runs separately from the chain above; its result reaches
        // onReadOnlyChanged through ReadOnlyStatusCallback.
        AppExecutors.main.execute(new SystemStatusTask(loginUpdateCallback));
    }

    public void restoreResources(final FileEntry... vaultItems) {
        final String currentPath = controller.getCurrentPath();
        final NetworkClient.ProgressCallback cb = new RestoreCallback(this);
        // One pair per item, in input order: its href and an empty destination. An empty call still
        // sends an empty array.
        final Pair[] pairs = new Pair[vaultItems.length];
        int i = 0;
        for (FileEntry entry : vaultItems) {
            pairs[i] = new Pair<>(entry.href, "");
            i++;
        }
        NetworkClient.runResourceOperation(cb, "restoreResources", currentPath, pairs);
    }

    /**
     * Follows the restore that restoreResources sent; RestoreCompletionTask runs when the server
     * task ends.
     */
    public static class RestoreCallback extends NetworkClient.ProgressCallback<Pair<String, NetworkClient.UserCommand>> {
        public final FileBrowserActivity activity;

        public RestoreCallback(FileBrowserActivity activity) {
            super(activity, R.string.restoreProgress);
            this.activity = activity;
        }

        @Override
        public void onSuccess(final Pair<String, NetworkClient.UserCommand> pr) {
            // The restore is followed like a copy or move: followTask tracks the server task and
            // runs RestoreCompletionTask at its end.
            activity.followTask(pr.first, pr.second, this, new RestoreCompletionTask(this, pr));
        }

        @Override
        public void onError(final Exception e) {
            progressDialog.dismiss();
            CustomToast.makeToast(activity, e.getLocalizedMessage()).show();
        }
    }

    /**
     * Shows or hides the drawer indicator; while it is shown, the user's avatar is used as the home icon
     */
    public void updateDrawerIndicator(boolean showIndicator) {
        drawerToggle.setDrawerIndicatorEnabled(showIndicator);

        // Without an avatar bitmap the toggle's default indicator stays in place.
        if (showIndicator && ShareUtils.avatarBitmap != null) {
            final ActionBar ab = getSupportActionBar();
            // The rounded avatar is built once and cached in avatarDrawable; later calls reuse it
            // even if the avatar bitmap changes.
            if (avatarDrawable == null) {
                // The size is 32 dp in pixels: with oneDp at 3 px, a 96 px square thumbnail. A
                // corner radius of half that, 48, makes the drawable a circle.
                final int avatarSize = 32 * getResources().getDimensionPixelSize(R.dimen.oneDp);
                final Bitmap bitmap = ThumbnailUtils.extractThumbnail(ShareUtils.avatarBitmap, avatarSize, avatarSize);
                final Resources resources = getResources();
                final RoundedBitmapDrawable roundedThumbnailDrawable =
                        RoundedBitmapDrawableFactory.create(resources, bitmap);
                roundedThumbnailDrawable.setAntiAlias(true);
                roundedThumbnailDrawable.setCornerRadius(avatarSize / 2);
                avatarDrawable = roundedThumbnailDrawable;
            }
            ab.setHomeAsUpIndicator(avatarDrawable);
        }
    }

    public final void showSortDialog(final Runnable onSortChange) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.sort_dialog, null, false);

        final RadioGroup method = layout.findViewById(R.id.sortMethodGroup);
        final RadioGroup order = layout.findViewById(R.id.sortOrderGroup);

        // Maps the sort method to its radio button: Size and Modified have their own, anything
        // else is name.
        final int checkedMethod;
        switch (NetworkClient.FetchResourcesRequest.sortField) {
            default:
                checkedMethod = R.id.sortByName;
                break;
            case Size:
                checkedMethod = R.id.sortBySize;
                break;
            case Modified:
                checkedMethod = R.id.sortByModified;
                break;
        }
        method.check(checkedMethod);

        final boolean ascending = NetworkClient.FetchResourcesRequest.ascending;
        // The dialog opens with the current sort field and direction checked;
        // SortOrderClickListener reads both groups when Done is pressed and then runs
        // onSortChange. Cancel passes no listener, so it only closes the dialog.
        order.check(ascending ? R.id.sortAscending : R.id.sortDescending);

        new AlertDialog.Builder(this)
                .setTitle(R.string.action_sort)
                .setView(layout)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.done, new SortOrderClickListener(method, order, onSortChange))
                .show();
    }

    //launches the camera app
    public void takePicture(final FileBrowserActivity fb) throws IOException {
        final Intent cameraCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null result means no app can handle the capture intent, so the user gets a toast and
        // no file is created.
        if (cameraCapture.resolveActivity(fb.getPackageManager()) != null) {
            final String timeStamp =
                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // createTempFile adds a unique suffix and ".jpg" to this prefix of "JPEG_", a
            // timestamp to the second and "_", so two shots in the same second do not collide.
            final String imageFileName = "JPEG_" + timeStamp + "_";
            // The cast requires the current controller to be a BaseLocation; the image is cached
            // under a folder that mirrors the decoded href of that location.
            final String currentPath = ((BaseLocation)controller).location.href;

            final File f = new File(getCacheDir() + "/images/" + Uri.decode(currentPath));

            if (!f.exists()) {
                f.mkdirs();
            }
            final File tmpImage = File.createTempFile(imageFileName, ".jpg", f);

            // The camera app writes to the provider URI, not to the raw file path. The intent is
            // started without a result callback.
            final Uri uri = MelterioFileProvider.getUriForFile(fb, tmpImage);
            cameraCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fb.startActivity(cameraCapture);
        } else {
            CustomToast.makeToast(fb, fb.getString(R.string.cannotTakePic)).show();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; only with it closed does the controller move
        // up a level.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            controller.onNavigateUp();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);

        // backStack must be set before clearBackStack below uses it. drawerToggle is still null at
        // that call, so the indicator update is skipped there and done after the toggle is
        // created.
        backStack = getSupportFragmentManager();
        LogUtil.log("FileBrowserActivity", "onCreate");
        clearBackStack(true);
        initDefaults();

        final Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setNavigationOnClickListener(new NavigationClickListener(this));
        getDelegate().setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = findViewById(R.id.drawerLayout);
        // Registering the toggle as a drawer listener keeps its icon in step with drawer slides;
        // syncState then matches it to the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        updateDrawerIndicator(true);

        drawerToggle.syncState();

        // Activity result launchers must be registered while the activity is being created, before
        // it starts, so this cannot move to a later callback.
        filePickerLauncher = registerResultLauncher(new VersionsResultListener((this)));
        uploadLauncher = registerResultLauncher(new UploadResultListener(this));
        downloadLauncher = registerResultLauncher(new CopyMoveResultListener(this));
        scanLauncher = registerResultLauncher(new SpeechResultListener(this));

        final View shortcutText = findViewById(R.id.fileBrowserNavigationShortcutText);
        shortcutText.setSelected(true);

        final RecyclerView recyclerView = findViewById(R.id.fileBrowserNavigationShortcutList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Turning off change animations keeps rows from flashing when the shortcut list rebinds
        // items in place.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        shortcutAdapter = new ShortcutAdapter(this);
        recyclerView.setAdapter(shortcutAdapter);
        shortcutAdapter.reloadShortcutsAsync();

        LogUtil.log("FileBrowserActivity", "handleIntent");

        final Intent intent = getIntent();

        requestLoginUpdate();

        // Cloud drive is always shown first. The launch extra 1 opens uploads and 2 opens offline
        // on top of it; any other value stays on cloud drive.
        showFileList(new CloudDriveLocation(this), false);

        final int activityToStart = intent.getIntExtra("_", 0);

        if (activityToStart == 1) {
            showFileList(new UploadsNavItem(this), false);
        } else if (activityToStart == 2) {
            showFileList(new OfflineNavItem(this), false);
        }

        // Access to the shared listener list is synchronized on UploadQueue.class; onDestroy
        // removes this listener under the same lock.
        synchronized (UploadQueue.class) {
            UploadQueue.listeners.add(sessionListener);
        }

        offlineSnackbar =
                Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection_title, Snackbar.LENGTH_INDEFINITE);
        fab = findViewById(R.id.fileBrowserFloatingButton);
        fab.setOnClickListener(new ViewClickListener(this));

        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavListener(this));

        // the rooted device warning is shown only once
        if (!FilePrefs.instance.getBoolean("__________________________--", false)) {

            String[] encryptedPaths = {
                    "?cicdu}?ry~?ce",
                    ">bhbet|>isx\u007f>bd",
                    "=akafw\u007f=sbb=agbw`gaw`<sby",
                    "<wrgr<wrgr<p|~=}|`{fu|f=r}wa|zw=`f"
            };

            final String[] decodedPaths = new String[encryptedPaths.length];
            for (int i = 0; i < encryptedPaths.length; i++) {
                final String encryptedPath = encryptedPaths[i];
                // Each string is XORed with its own key: 16 for the first, then 17, 18 and 19.
                final int key1 = 16 + i;
                decodedPaths[i] = new String(ShareUtils.xorBytes(encryptedPath, key1));
            }

            boolean rooted = false;
            // The first decoded path that exists ends the search; none existing leaves the flag
            // unset and shows no dialog.
            for (final String path : decodedPaths) {
                if (new File(path).exists()) {
                    rooted = true;
                    break;
                }
            }

            if (rooted) {
                final FilePrefs.PrefsEditor editor = (FilePrefs.PrefsEditor)FilePrefs.instance.edit();
                editor.putBoolean("__________________________--", true);
                editor.apply();

                new AlertDialog.Builder(this)
                        .setTitle(R.string.rootedDeviceTitle)
                        .setMessage(R.string.rootedDeviceMsg)
                        .setNegativeButton(R.string.ok, null)
                        .show();
            }
        }

        // Only the night bits of uiMode are kept, for comparison in onDestroy.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        final NestedScrollView drawerNavigationScroll = findViewById(R.id.drawerNavigationScroll);
        drawerNavigationScroll.setOnScrollChangeListener(new ScrollListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (UploadQueue.class) {
            UploadQueue.listeners.remove(sessionListener);
        }

        // passcodeBypassed is reset only when the night mode saved at creation equals
        // SettingsActivity.uiNightMode.
        if (nightMode == SettingsActivity.uiNightMode) {
            BaseActivity.passcodeBypassed = false;
        }
    }

    public void onDrawerItemClicked(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);

        final int id = v.getId();
        // Tapping the entry for the location already shown just closes the drawer.
        if (id == controller.getMenuId()) {
            return;
        }

        Runnable openDrawerTask = () -> navigateTo(id);
        // Navigation runs 250 ms later on the main handler, after the drawer has begun closing.
        AppExecutors.mainHandler.postDelayed(openDrawerTask, 250L);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The home button opens the drawer while the drawer indicator is on and acts as back
        // otherwise. Every other item goes to the controller, and true is returned in all cases.
        if (menuItem.getItemId() == android.R.id.home) {
            if (drawerToggle.isDrawerIndicatorEnabled()) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                onBackPressed();
            }
            return true;
        }

        controller.onOptionsItemSelected(menuItem);

        return true;
    }

    public void onShortcutsClick(final View view) {
        // Looks up the clicked view itself; its selected state records whether the shortcut list
        // is expanded.
        final RelativeLayout layout = findViewById(view.getId());
        final ImageView arrow = findViewById(R.id.shortcutSelectArrow);
        final RecyclerView list = findViewById(R.id.fileBrowserNavigationShortcutList);

        Animation animation = null;
        // Collapsing turns the adapter off, slides the list up, and makes it invisible only when
        // the animation ends, so it stays visible while sliding.
        if (layout.isSelected()) {
            layout.setSelected(false);
            shortcutAdapter.active = false;
            arrow.setAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.rotate_90_right));
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            list.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    list.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        } else {
            // Expanding turns the adapter on and rebinds it before the slide-down, and the list
            // becomes visible as the animation starts.
            layout.setSelected(true);
            shortcutAdapter.active = true;
            shortcutAdapter.notifyDataSetChanged();
            arrow.setAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.rotate_90_left));
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            list.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    list.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        }
    }

    public ActivityResultLauncher<Intent> registerResultLauncher(ActivityResultConsumer callback) {
        // Adapts an ActivityResultConsumer to the AndroidX result API, so each launcher calls
        // consume with the ActivityResult.
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                callback::consume);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A queued action runs once after the activity has fully resumed and is then cleared, so
        // it never repeats on later resumes.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }
}
