/*
 * Reads a file entry as JSON from the launching intent's "_" extra and shows its details: the name
 * with a type icon, the parent folder, the last action with date, user and avatar initials, and
 * the size. onCreate sets the layout and toolbar first, then parses the JSON and calls
 * populateViews, which looks up views in that layout. If parsing fails, a dialog is shown whose
 * button leaves the screen. The last-action section is hidden when the entry has no last action,
 * and the size row is hidden for folders.
 */
package com.melterio.details;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.BaseActivity;
import com.melterio.networks.android.R;

import app.log.LogUtil;

import app.files.model.FileEntry;
import app.files.model.LastAction;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringHelper;

/**
 * Shows the details of a file or folder.
 */
public class FileDetailsActivity extends BaseActivity {

    /**
     * Set in onCreate from the intent's JSON, and read by populateViews.
     */
    public FileEntry fileDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_details);
        setTitle(R.string.fileDetailsHeader);
        var toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above; the up arrow it enables is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setup view
        try {
            // Parsing comes before populateViews, so a malformed payload reaches the catch before
            // any view is filled.
            fileDetails = new FileEntry(new JSONObject(getIntent().getStringExtra("_")));
            populateViews();
        } catch (JSONException e) {
            LogUtil.log("FileDetailsActivity", "error on loading file details. \n" + e);
            // The dialog's action runs onBackPressed, so the user leaves the screen instead of
            // seeing empty fields.
            showConfirmDialog(R.string.error_message_title, R.string.error_message_load_file_list_details, R.string.error_message_action_button, this::onBackPressed);
        }
    }

    /**
     * Views are looked up on each call, so this needs the layout set in onCreate and a non-null
     * fileDetails.
     */
    public final void populateViews() {
        var nameText = (TextView) findViewById(R.id.headerInfo);
        nameText.setText(fileDetails.name);
        nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(fileDetails.getIconResId(), 0, 0, 0);

        var parentFolderText = (TextView) findViewById(R.id.parentFolder);
        var parentPath = fileDetails.getParentPath();
        // The webdav root shows the localized cloud-drive label. Any other path shows its last
        // segment, URL-decoded, e.g. "/a/My%20Docs" gives "My Docs".
        String parentName = "/ServicesPortal/webdav".equals(parentPath)
            ? getString(R.string.fileBrowserNavigationCloudDrive)
            : Uri.decode(parentPath.substring(parentPath.lastIndexOf('/') + 1));
        parentFolderText.setText(parentName);

        LastAction lastActionDetails = fileDetails.lastActionBy;

        // Without last-action data the whole section is hidden rather than filled with blanks.
        if (null != lastActionDetails) {
			((TextView) findViewById(R.id.lastActionDate)).setText(fileDetails.getPrettyTime(this));

			String modifiedBy =  lastActionDetails.user;
			((TextView) findViewById(R.id.lastActionUser)).setText(modifiedBy);

			TextView lastActionText = (TextView) findViewById(R.id.lastAction);
			String lastAction = lastActionDetails.action;

			String modified;
			// Only the three known action names pick a specific label; any other value is logged
			// and falls back to the generic "by" label.
			switch (lastAction) {
				case "Modify":
					modified = getString(R.string.modifiedBy);
					break;
				case "Create":
					modified = getString(R.string.createdBy);
					break;
				case "Delete":
					// deletedBy is read with one format argument, filled here with an empty
					// string.
					modified = getString(R.string.deletedBy, "");
					break;
				default:
					LogUtil.log("FileDetailsActivity", "can't get last action. \n");
					modified = getString(R.string.by);
					break;

			}
			lastActionText.setText(modified);
			TextView lastActionAvatar = (TextView) findViewById(R.id.lastActionAvatar);
			// Initials come from the first two space-separated words, e.g. "alpha beta gamma"
			// gives "AB"; extra words are ignored, and a blank name gives none.
			String[] lastActionNames = modifiedBy.trim().split(" +");
			StringBuilder avatarInitials = StringHelper.newBuilder("");
			// For a blank name split returns one empty element, and charAt(0) on it would throw,
			// hence the check.
			if (!lastActionNames[0].isEmpty()) avatarInitials.append(lastActionNames[0].toUpperCase().charAt(0));
			// a single-word user name has only one initial
			if (lastActionNames.length > 1) {
				avatarInitials.append(lastActionNames[1].toUpperCase().charAt(0));
			}
			lastActionAvatar.setText(avatarInitials.toString());
		} else {
			findViewById(R.id.lastActionDetails).setVisibility(View.GONE);
		}
        // Only files show a size, formatted by getSizeText.
        if (!fileDetails.folder) {
            ((TextView) findViewById(R.id.fileSize)).setText(fileDetails.getSizeText(this));
        } else {
            findViewById(R.id.itemSizeLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returning true marks every menu selection as handled, not only the home arrow.
        return true;
    }
}
