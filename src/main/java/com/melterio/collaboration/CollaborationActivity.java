/*
 * Shows the sharing settings for a single file or folder and offers adding collaborators, leaving
 * the share, removing every collaborator and saving. Two fragments are created once and swapped
 * into one container by showFragment. showFragment also records the shown fragment as currentPage,
 * so Back and menu creation are delegated to it. addCollaborator builds a share entry from an
 * invitee and its policy and appends it to the sharing fragment's newly-added list. saveChanges
 * then sends that fragment's settings JSON through ShareResourceTask and closes the activity when
 * the server reports success.
 */
package com.melterio.collaboration;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melterio.networks.android.R;

import app.CustomToast;
import app.BaseActivity;
import app.collaboration.ActivityResultHandler;
import app.collaboration.CollaboratorAdapter;
import app.collaboration.ConfirmClickListener;
import app.collaboration.UserSearchFragment;
import app.collaboration.SharingFragment;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.files.model.InvitationSettings;
import app.portal.NetworkClient;
import app.portal.ShareResourceTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages sharing of one FileEntry passed as JSON in the "_" extra. The active fragment, as
 * Page, handles Back and builds the options menu.
 */
public class CollaborationActivity extends BaseActivity
{
    /**
     * Registered in onCreate, which AndroidX requires to happen before the activity is started.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    public ProgressBar                    progressBar;
    public SharingFragment sharingFragment;
    public UserSearchFragment  inviteFragment;
    public Page            currentPage;
    public FileEntry shareItem;

    public boolean  isOwner;
    public interface Page
    {
        void onBackPressed();
        boolean onCreateOptionsMenu(Menu menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collaboration);
        try
        {
            // A malformed "_" extra turns into a RuntimeException that aborts creation.
            String json = getIntent().getStringExtra("_");
            shareItem = new FileEntry((new JSONObject(json)));
        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        ensureLoggedIn();
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(shareItem.name);
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.collaborationProgress);
        sharingFragment = new SharingFragment();
        inviteFragment = new UserSearchFragment();
        // Sets currentPage before any menu is created; onCreateOptionsMenu and onBackPressed
        // depend on it.
        showFragment(sharingFragment);
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed to onBackPressed, so the toolbar arrow behaves like Back on the current
        // page.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionAdd:
                showFragment(inviteFragment);
                return true;
            case R.id.actionLeaveShare:
                FileEntry[] fileEntries = {shareItem};
                // finish is passed as the callback, so the screen closes once leaving the share
                // completes.
                confirmLeaveShare(fileEntries, this::finish );
                return true;
            case R.id.actionRemoveAll:
                AlertDialog.Builder  builder = new AlertDialog.Builder(this);
                // set dialog title and message
                builder.setTitle(R.string.confirmDeleteAllCollaboratorHeader);
                builder.setMessage(R.string.confirmDeleteAllCollaboratorMsg);
                builder.setNegativeButton(R.string.cancel, null);
                // The removal itself happens in ConfirmClickListener, and only when Remove is
                // tapped.
                builder.setPositiveButton(R.string.remove, new ConfirmClickListener(this));
                builder.show();
                break;
            case R.id.actionSave:
                saveChanges();
                return true;
        }
        return false;
    }

    public final void showFragment(Fragment fragment)
    {
        // Every fragment shown here must implement Page, or this cast throws.
        currentPage = (Page) fragment;
        // Each page switch hides the progress bar and the keyboard left over from the previous
        // page.
        showProgress(false);
        hideKeyboard(getWindow().getDecorView());
        FragmentManager     fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction     = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        // The transaction is not added to the back stack; Back goes through
        // currentPage.onBackPressed instead.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    public final void saveChanges()
    {
        // The dialog is shown before the settings are built, so every path below dismisses it:
        // success, error, and a JSON failure before the rethrow.
        AlertDialog.Builder dialogBuilder = buildProgressDialog(new  ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal));
        dialogBuilder.setTitle(R.string.savingProgress);
        AlertDialog dialog = dialogBuilder.show();
        try
        {
            JSONObject settings = sharingFragment.buildSettingsJson();
            NetworkClient.ResponseCallback callback = new NetworkClient.ResponseCallback(this)
            {
                @Override
                public void onSuccess(Object o)
                {
                    // The task reports a Boolean; false keeps the activity open and only shows the
                    // failure toast.
                    boolean success = (Boolean) o;
                    dialog.dismiss();
                    if (success)
                    {
                        CollaborationActivity.this.finish();
                    }
                    CustomToast.makeToast(CollaborationActivity.this,
                            success ? "Changes saved" : "Unable to Save"
                    ).show();
                }

                @Override
                public void onError(Exception e)
                {
                    dialog.dismiss();
                    CustomToast.makeToast(CollaborationActivity.this, e.getLocalizedMessage()).show();
                }
            };
            // ShareResourceTask is posted to the main executor and reports back through the
            // callback above.
            AppExecutors.main.execute(new ShareResourceTask(settings, callback));
        } catch (JSONException e)
        {
            dialog.dismiss();
            throw new RuntimeException(e);
        }
    }

    public void showProgress(boolean visible)
    {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onBackPressed()
    {
        currentPage.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return currentPage.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public void addCollaborator(JSONObject invitee, JSONObject collaborationPolicy)
    {
        SharingFragment fragment = sharingFragment;
        // Adding someone enables Save and reveals the newly-added section.
        fragment.setSaveEnabled(true);
        fragment.newlyAddedText.setVisibility(View.VISIBLE);
        CollaboratorAdapter adapter = fragment.newlyAddedAdapter;
        FileEntry fileEntry = fragment.activity.shareItem;
        InvitationSettings invitationSettings = fileEntry.actionsAllowed.invitePermissions.invitationSettings;
        JSONObject selected = new JSONObject();
        try
        {
            // The access mode starts at the policy's maxPermission, and the whole policy is
            // attached alongside it.
            selected.put("invitee", invitee)
                    .put("accessMode", collaborationPolicy.getString("maxPermission"))
                    .put("collaborationPolicyData", collaborationPolicy);
            // Only invitees whose type is "external", compared ignoring case, get a protection
            // level, read from the policy key as spelled.
            if (invitee.getString("type").equalsIgnoreCase("external"))
            {
                selected.put("protectionLevel", collaborationPolicy.getString("deafaultProtectionLevel"));
            }
            // A maximum of 30 gives an expiration of today plus 30 days, written as yyyy-MM-dd.
            // Zero or a negative value adds no expiration.
            if (invitationSettings.shareMaxValidityDuration > 0)
            {
                Calendar validUntilCalendar = Calendar.getInstance();
                validUntilCalendar.setTime(new Date());
                validUntilCalendar.add(Calendar.DAY_OF_MONTH, invitationSettings.shareMaxValidityDuration);
                // The date is written with Latin digits whatever the device's locale.
                selected.put("expiration", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(validUntilCalendar.getTime()));
            }
            selected.put("isDirectory", fileEntry.folder);
        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        // The adapter is told its whole data set changed, so the list redraws with the new entry.
        adapter.shares.put(selected);
        adapter.notifyDataSetChanged();
    }
}
