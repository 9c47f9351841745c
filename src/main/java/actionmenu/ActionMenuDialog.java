package actionmenu;

import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import org.json.JSONArray;
import org.json.JSONException;

import app.CustomToast;
import app.actions.BaseFileFragment;
import app.browser.navigation.BaseLocation;
import app.files.model.ActionPermissions;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.shortcuts.ShortcutStore;
import app.upload.ActivitySaveScheduler;
import app.upload.LocalFileStore;
import app.upload.UploadRegistry;

/**
 * Bottom sheet with the actions for one list entry. The rows shown depend on where the menu was
 * opened (type) and on what the portal allows for the entry.
 */
public class ActionMenuDialog extends BottomSheetDialog {
    public final FileBrowserActivity activity;
    public final FileEntry entry;
    public final DialogMode type;
    /**
     * Set by CloudDriveLocation when the entry is a search result.
     */
    public boolean selection;

    public ActionMenuDialog(FileBrowserActivity activity, FileEntry entry, DialogMode type) {
        super(activity);
        this.activity = activity;
        this.entry = entry;
        this.type = type;
        ViewGroup content = activity.findViewById(android.R.id.content);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.bottom_menu_item, content, false));
        ((TextView) findViewById(R.id.menuItemName)).setText(entry.name);
        ((ImageView) findViewById(R.id.menuItemIcon)).setImageResource(entry.getIconResId());
    }

    /**
     * Rows are chosen when the sheet is shown, after the caller has set selection.
     */
    @Override
    public void show() {
        boolean local = type == DialogMode.Offline || type == DialogMode.Activity;
        boolean cloud = !local && type != DialogMode.FolderVersion;
        boolean file = !entry.folder;
        boolean offline = LocalFileStore.isOffline(entry.href);
        ActionPermissions allowed = entry.actionsAllowed != null ? entry.actionsAllowed : new ActionPermissions();
        row(R.id.menuOpenIn, new FileActionListener(this), file && (local || allowed.download));
        row(R.id.menuEdit, new SyncListener(this), file && type == DialogMode.Offline);
        row(R.id.menuDownload, new DownloadListener(this), cloud && file && allowed.download && !offline);
        row(R.id.menuRemoveOffline, new RemoveOfflineListener(this), cloud && offline);
        row(R.id.menuRefresh, new RefreshOfflineListener(this), type == DialogMode.Offline);
        // In a folder listing the parent is the folder on screen, so it is offered for search
        // results and flat lists only.
        row(R.id.menuOpenParent, cloud ? new OpenParentLocationListener(this) : new OpenParentListener(this),
                local || cloud && !entry.getParentPath().equals(activity.controller.getCurrentPath()));
        row(R.id.menuSelect, new SelectionListener(this), cloud && !selection);
        row(R.id.menuRename, v -> rename(), cloud && allowed.move && !entry.deleted);
        row(R.id.menuCopy, new CopyListener(this), !local && allowed.copy);
        row(R.id.menuMove, new MoveListener(this), cloud && allowed.move);
        row(R.id.menuShortcut, new AddShortcutListener(this), cloud && entry.folder && !ShortcutStore.shortcutPaths.contains(entry.href));
        row(R.id.menuCollaborate, new CollaborateListener(this), cloud && allowed.manageSharing);
        row(R.id.menuPublicLinks, new PublicLinksListener(this), cloud && allowed.createPublicLink);
        row(R.id.menuVersions, new VersionsListener(this), cloud && allowed.versioning);
        row(R.id.menuDetails, new FileDetailsListener(this), true);
        row(R.id.menuLeaveShare, new RemoveListener(this), cloud && allowed.leaveShare);
        row(R.id.menuDelete, new DeleteListener(this), cloud && allowed.delete && !entry.deleted);
        row(R.id.menuRemove, new ActionMenuItemListener(this), !cloud);
        ((TextView) findViewById(R.id.menuRemove)).setText(type == DialogMode.FolderVersion ? R.string.restore : R.string.remove);
        super.show();
    }

    private void row(int id, View.OnClickListener listener, boolean shown) {
        View row = findViewById(id);
        row.setOnClickListener(listener);
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes a local item: the offline copy, or the entry of the Activity tab.
     */
    public final void deletePath(String path) {
        if (type == DialogMode.Offline) {
            LocalFileStore.removeItems(entry);
        } else {
            UploadRegistry.activityItems.remove(path);
            ActivitySaveScheduler.instance.run();
        }
        activity.getFileList().reloadItems();
    }

    /**
     * Switches the list to selection mode, starting with this entry selected unless empty is set.
     */
    public final void setSelectionMode(boolean empty) {
        dismiss();
        BaseLocation location = (BaseLocation) activity.controller;
        location.setHandler(location.createMenuHandler(empty ? null : entry));
    }

    /**
     * Opens the folder picker for copying or moving the entry (labelRes is R.string.copy or
     * R.string.move); the result comes back through the activity's downloadLauncher.
     */
    public final void startOperation(int labelRes) {
        dismiss();
        try {
            Intent intent = new Intent(activity, SelectFolderActivity.class)
                    .putExtra("___", labelRes)
                    .putExtra("_", 1)
                    .putExtra("__", new JSONArray().put(entry.toJson()).toString());
            activity.downloadLauncher.launch(intent);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks for the new name, then renames the entry on the portal: a move within its folder.
     */
    public final void rename() {
        dismiss();
        activity.showNameInputDialog(R.string.rename, R.string.renameHint, new BaseFileFragment.NameInputCallback() {
            @Override
            public void onConfirm(EditText edittext) {
                String name = edittext.getText().toString();
                NetworkClient.runResourceOperation(new ActionMenuTask(ActionMenuDialog.this), "moveResources",
                        entry.getParentPath(), new Pair<>(entry.href, entry.getParentPath() + "/" + name));
            }

            @Override
            public void onDialogShown(TextInputLayout outerLayout, EditText edittext) {
                edittext.setText(entry.name);
                edittext.setSelection(0, edittext.length());
            }
        });
    }

    /**
     * Where the menu was opened. OpenParentLocationListener relies on the order.
     */
    public enum DialogMode {
        CloudDrive, Offline, Activity, Backups, SharedWithMe, FolderVersion, Users;

        /**
         * The mode's own row: a snapshot item is restored, a local item is removed from its list.
         */
        public void apply(ActionMenuDialog dialog) {
            dialog.dismiss();
            if (this == FolderVersion) {
                NetworkClient.restoreResources(dialog.entry, dialog.activity.controller.getCurrentPath(),
                        new ResolveCallback(dialog, dialog.activity, R.string.restoreProgress));
            } else {
                new AlertDialog.Builder(dialog.activity)
                        .setTitle(dialog.entry.name)
                        .setMessage(R.string.areYouSure)
                        .setPositiveButton(R.string.remove, new DeleteConfirmListener(dialog, dialog.entry.href))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    /**
     * The rename request: follows the server task, then RenameRunnable updates the local state under
     * the name the server gave, unless the task processed nothing (a skipped conflict).
     */
    public static class ActionMenuTask extends NetworkClient.ProgressCallback<Pair<String, NetworkClient.UserCommand>> {
        public final ActionMenuDialog dialog;

        public ActionMenuTask(ActionMenuDialog dialog) {
            super(dialog.activity, R.string.renameProgress);
            this.dialog = dialog;
        }

        @Override
        public void onSuccess(Pair<String, NetworkClient.UserCommand> task) {
            dialog.activity.followTask(task.first, task.second, this, () -> {
                if (task.second.json.optInt("filesProcessed") > 0)
                    new RenameRunnable(this, task.second.json.optString("fileInProgress")).run();
            });
        }

        @Override
        public void onError(Exception e) {
            progressDialog.dismiss();
            CustomToast.makeToast(dialog.activity, e.getLocalizedMessage()).show();
        }
    }
}
