/*
 * Lets the user browse portal folders, starting from a fixed root path, and confirm one of them as
 * a target. onCreate picks one SelectionMode from the launching intent. ACTION_SEND_MULTIPLE
 * becomes an upload, a "___" extra equal to createNewUpload becomes folder selection, and anything
 * else becomes copy/move. Every setController and refresh asks the mode whether the current folder
 * is acceptable, then enables or dims the execute button. Pressing it calls mode.execute, which
 * either starts an upload or returns the chosen path as the activity result. checkRedirect runs
 * before any view is looked up, because without stored account keys the activity finishes at once.
 */
package com.melterio.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import app.actions.BaseFileFragment;
import app.actions.UploadFilesRunnable;
import app.NoOpRunnable;
import app.concurrent.AppExecutors;
import app.files.model.ActionPermissions;
import app.files.model.FileEntry;
import app.files.model.FilePermission;
import app.browser.nav.FolderNavItem;
import app.browser.nav.NavItem;
import app.prefs.FilePrefs;
import app.text.StringHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A full screen activity used to select a folder. The activity is used from various situations:
 *
 * <ul>
 * <li>Copy/Move of resources within the portal</li>
 * <li>Browse to select an upload destination</li>
 * <li>Browse to select a folder</li>
 * </ul>
 */
public class SelectFolderActivity extends BaseFileFragment
{
    /**
     * Tag passed to StringHelper.logJsonError when the copy/move JSON fails to parse or serialize.
     */
    public static final String logTag = SelectFolderActivity.class.getSimpleName();
    public Button                executeButton;
    /**
     * Assigned in onCreate, which runs before onStart shows the root list. updateExecuteButton
     * reads it on every navigation, so it must be set before any controller is.
     */
    public SelectionMode         mode;

    @Override
    public NavItem getController ()
    {
        return (FolderNavItem) controller;
    }

    @Override
    public void refresh ()
    {
        hideKeyboard(getWindow().getDecorView());
        updateExecuteButton();
        // the base rebuilds the menu: the loaded folder's permissions decide its create-folder item
        super.refresh();
    }

    @Override
    public void setController (NavItem controller)
    {
        // Store, retitle and re-check in one place, so every folder change also updates whether
        // the current folder is a valid target.
        this.controller = controller;
        setTitle(controller.getTitle());
        updateExecuteButton();
    }

    /**
     * Back walks up the folder tree through the controller instead of closing the activity
     * directly.
     */
    @Override
    public void onBackPressed ()
    {
        ((FolderNavItem) controller).onNavigateUp();
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);
        // When this redirects, onCreate returns before executeButton and mode are assigned, so
        // nothing else here runs.
        if (checkRedirect())
        {
            return;
        }
        executeButton = findViewById(R.id.executeBtn);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        Intent        intent = getIntent();
        SelectionMode mode;
        // The order of checks matters: a multi-item send becomes an upload even if the "___" extra
        // is also present.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))
        {
            mode = new MultiUploadMode();
        } else if (R.string.createNewUpload == intent.getIntExtra("___", 0))
        {
            mode = new FolderSelectMode();
        } else
        {
            mode = new CopyMoveMode();
        }
        this.mode = mode;
        // configure runs after executeButton is assigned, because each mode sets the button's
        // label.
        mode.configure(intent);
    }

    @Override
    public void loadContent ()
    {
        // Only turns on the toolbar's up arrow; the folder list itself is loaded in onStart.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Without a stored account there is no portal to pick a folder from: the sign-in screen opens
     * instead and this activity finishes before it starts, so onCreate stops (true).
     */
    public boolean checkRedirect ()
    {
        FilePrefs prefs = FilePrefs.instance;
        // All three stored keys are required; if any one is missing, the login screen opens.
        if (prefs.contains("---___") && prefs.contains("----__") && prefs.contains("-----_"))
        {
            return false;
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return true;
    }

    public final void updateExecuteButton ()
    {
        boolean canExecute = mode.canExecute();
        executeButton.setEnabled(canExecute);
        // A disabled button is also dimmed to 30% opacity.
        executeButton.setAlpha(canExecute ? 1.f : .3f);
    }

    public void cancel (View view)
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void execute (View view)
    {
        mode.execute();
    }

    @Override
    public void onStart ()
    {
        super.onStart();
        // Each start builds a new root FolderNavItem, so coming back to this activity shows the
        // root folder again.
        ensureLoggedIn();
        showFileList(new FolderNavItem(this, "/ServicesPortal/webdav", getString(R.string.rootFolderName)), false);
    }

    @Override
    public void setTitle(int titleId)
    {
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        getSupportActionBar().setTitle(title);
    }

    /**
     * configure is called once from onCreate, canExecute on every navigation through
     * updateExecuteButton, and execute when the button is pressed.
     */
    public interface SelectionMode
    {
        void configure(Intent intent);
        void execute();
        boolean canExecute();
    }

    public class MultiUploadMode implements SelectionMode
    {
        public final SelectFolderActivity activity = SelectFolderActivity.this;

        @Override
        public void configure(Intent intent)
        {
            executeButton.setText(R.string.extUpUpload);
        }

        @Override
        public void execute()
        {
            // Shows a non-cancelable, indeterminate progress dialog, then hands the shared URIs
            // and the dialog to UploadFilesRunnable on the main executor. Nothing in this method
            // dismisses the dialog.
            ProgressBar bar = new ProgressBar(SelectFolderActivity.this, null, android.R.attr.progressBarStyleHorizontal);
            AlertDialog.Builder builder;
            AlertDialog dialog;
            builder = new AlertDialog.Builder(SelectFolderActivity.this);
            builder.setTitle(R.string.processing);
            int padding = getResources().getDimensionPixelSize(R.dimen.sideMargin);

            // Set your loading message/indicator
            bar.setIndeterminate(true);
            bar.setPadding(padding, padding, padding, padding);

            // Create the loading dialog
            builder.setCancelable(false);
            builder.setView(bar);

            dialog = builder.show();

            // The EXTRA_STREAM list from the send intent becomes the array of sources to upload.
            Uri[] uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM).toArray(new Uri[0]);
            AppExecutors.main.execute(new UploadFilesRunnable(MultiUploadMode.this, uris, dialog));
        }

        @Override
        public boolean canExecute()
        {
            // An upload needs the folder's createFile action; a null actionsAllowed counts as not
            // allowed.
            ActionPermissions actions = ((FolderNavItem) controller).folder.actionsAllowed;
            return (actions != null) && actions.createFile;
        }

        /**
         * Returns a display name and byte size for one source URI.
         */
        public final Pair<String,Long> getFileInfo(Uri uri)
        {
            String fileName;
            long fileSize;
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                String[] projection = {
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE
                };

                // Column indices follow the projection order: 0 is the display name and 1 is the
                // size.
                try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null))
                {
                    cursor.moveToFirst();
                    fileName = cursor.getString(0);
                    fileSize = cursor.getLong(1);
                }
            } else
            {
                String path = uri.getPath();
                // Non-content URIs use the last path segment, so "/sdcard/docs/a.txt" gives
                // "a.txt". The size comes from File.length, which is 0 for a missing file.
                fileName = path.substring(path.lastIndexOf('/') + 1);
                File file = new File(path);
                fileSize = file.length();
            }
            return new Pair<>(fileName, fileSize);
        }
    }

    public class CopyMoveMode implements SelectionMode
    {
        /**
         * Entries being copied or moved, parsed in configure from the "__" JSON extra.
         */
        public ArrayList<FileEntry> selectedFiles = new ArrayList<>();

        @Override
        public void configure(Intent intent)
        {
            String   label    = getString(getIntent().getIntExtra("___", 0));
            executeButton.setText(label);
            // The "_" extra holds the item count. It defaults to -1 when absent, and the resulting
            // exception aborts onCreate.
            int fileCount = intent.getIntExtra("_", -1);
            if (fileCount==-1)
            {
                throw new RuntimeException("invalid amount of files");
            }
            try
            {
                JSONArray copyItems = new JSONArray(intent.getStringExtra("__"));
                // Only the first fileCount entries are read. A shorter array makes getJSONObject
                // throw, and that lands in the catch below.
                for (int i = 0; i < fileCount; i++)
                {
                    selectedFiles.add(new FileEntry(copyItems.getJSONObject(i)));
                }
                // One folder uses folderBrowserFolderTo, one file uses folderBrowserFileTo, and
                // any other count uses folderBrowserFilesTo, each appended after the button label.
                getSupportActionBar().setSubtitle(label + " " +
                        getString(fileCount == 1 ? selectedFiles.get(0).folder ? R.string.folderBrowserFolderTo : R.string.folderBrowserFileTo :
                                                R.string.folderBrowserFilesTo));
            } catch (JSONException e)
            {
                // On a parse failure, selectedFiles may hold some of the entries, and the activity
                // stays open behind the error dialog.
                StringHelper.logJsonError("error on copy: ", e, logTag);
                showConfirmDialog(R.string.error_message_title,
                        R.string.error_message_copy_folder,
                        R.string.error_message_action_button,
                        NoOpRunnable.INSTANCE);
            }
        }

        @Override
        public void execute()
        {
            Intent intent = getIntent();
            // Copy only when "___" equals R.string.copy; any other value is treated as a move.
            boolean copy = R.string.copy ==
                           intent.getIntExtra("___", 0);
            String targetPath = ((FolderNavItem) controller).path;
            try
            {
                JSONArray selectedItems = new JSONArray();
                for (FileEntry fileEntry : selectedFiles)
                {
                    selectedItems.put(fileEntry.toJson());

                }
                // The caller receives the copy flag in "_", the target path in "___" and the
                // re-serialized entries in "__".
                Intent result = new Intent()
                        .putExtra("_",   copy)
                        .putExtra("___", targetPath)
                        .putExtra("__",  selectedItems.toString());
                setResult(Activity.RESULT_OK, result);
                finish();
            } catch (JSONException e)
            {
                int      resId          = copy ? R.string.error_message_copy_folder : R.string.error_message_move_folder;
                StringHelper.logJsonError("error on execute copy. \n", e, logTag);
                showConfirmDialog(R.string.error_message_title, resId, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
            }
        }

        @Override
        public boolean canExecute()
        {
            // Copy or move needs ReadWrite permission on the target folder.
            if (((FolderNavItem) controller).folder.permission != FilePermission.ReadWrite)
            {
                return false;
            }
            boolean ret  = true;
            // Appending "/" to both sides makes the prefix test match whole segments. Moving
            // folder ".../A" into ".../A/B" is blocked because ".../A/B/" starts with ".../A/",
            // while ".../AB/" does not.
            String  path = ((FolderNavItem) controller).path;
            // The loop has no early exit: one blocked entry disables the whole operation.
            for (FileEntry fileEntry : selectedFiles)
            {
                // Blocked per entry: a file into the root, any item into its current parent, or a
                // folder into itself or a folder inside it.
                if ((!fileEntry.folder && path.equals("/ServicesPortal/webdav")) ||
                    (path.equals(fileEntry.getParentPath())) ||
                    (fileEntry.folder && (path + "/").startsWith(fileEntry.href + "/")))
                {
                    ret = false;
                }
            }
            return ret;
        }
    }

    public class FolderSelectMode implements SelectionMode
    {
        @Override
        public void configure(Intent intent)
        {
            executeButton.setText(R.string.extUpSelectFolder);
        }

        @Override
        public void execute()
        {
            // Returns the current folder path in the "____" extra.
            Intent result = new Intent().putExtra("____", ((FolderNavItem) controller).path);
            setResult(Activity.RESULT_OK, result);
            finish();
        }

        @Override
        public boolean canExecute()
        {
            // Same rule as upload: the folder must allow createFile.
            ActionPermissions actions = ((FolderNavItem) controller).folder.actionsAllowed;
            return (actions != null) && actions.createFile;
        }
    }
}
