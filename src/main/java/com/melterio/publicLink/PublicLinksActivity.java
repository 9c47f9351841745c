/*
 * Lists the public links of one folder and opens EditPublicLinkActivity to create more. onCreate
 * parses the folder JSON and registers editLauncher. When the folder has no links yet, it opens
 * the editor straight away; it then sets up the toolbar and the RecyclerView. Each onStart hides
 * the list behind a progress bar and runs ListPublicSharesTask, whose callback replaces the
 * adapter's links. folderInfo stays null when parsing fails, and onStart and onCreateOptionsMenu
 * check for that.
 */
package com.melterio.publicLink;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseActivity;
import com.melterio.networks.android.R;

import app.concurrent.AppExecutors;
import app.log.LogUtil;

import app.files.model.FileEntry;

import app.portal.ListPublicSharesTask;
import app.portal.NetworkClient;
import ui.publiclink.PublicLink;
import ui.publiclink.PublicLinksAdapter;
import ui.publiclink.PublicLinksResultCallback;

import app.CustomToast;
import app.NoOpRunnable;
import app.text.StringHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicLinksActivity extends BaseActivity {

    public FileEntry folderInfo;
    public PublicLinksAdapter adapter;
    public View contentView;
    public ProgressBar progressBar;
    /**
     * An editor opened through this launcher returns its result to PublicLinksResultCallback;
     * editors opened with startActivity report nothing back here.
     */
    public ActivityResultLauncher<Intent> editLauncher;

    /**
     * The intent carries the folder JSON and a new-link flag of true, the extras
     * EditPublicLinkActivity reads in onCreate. With animate true the editor is opened through
     * editLauncher, with false through plain startActivity. The menu item and newLink pass false;
     * the no-links path in onCreate passes true.
     */
    public final void launchEditor(boolean animate) {
        try {
            Intent intent = new Intent(this, EditPublicLinkActivity.class)
                    .putExtra("__", folderInfo.toJson().toString())
                    .putExtra("_", true);

            if (!animate) {
                startActivity(intent);
            } else {
                editLauncher.launch(intent, null);
            }

        } catch (JSONException e) {
            LogUtil.log("PublicLinksActivity", "error can't create public link: " + e);
            showConfirmDialog(R.string.error_message_title,
                    R.string.error_message_create_public_link,
                    R.string.error_message_action_button, this::onBackPressed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_link);


        try {
            Intent intent = getIntent();
            folderInfo = new FileEntry(new JSONObject(intent.getStringExtra("_")));
            // Registered before launchEditor(true) can run below, because that path launches
            // through editLauncher.
            editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new PublicLinksResultCallback(this));

            // If the new public link is the first one being created, go directly to editing it
            if (!folderInfo.hasLinks) {
                launchEditor(true);
            }

            // If parsing fails none of this runs, so progressBar, contentView and adapter stay
            // null.
            androidx.appcompat.widget.Toolbar mToolbarTop = findViewById(R.id.toolBar);
            mToolbarTop.setTitle(folderInfo.name);
            getDelegate().setSupportActionBar(mToolbarTop);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setupList();

        } catch (JSONException e) {
            StringHelper.logJsonError("error can't create public link: ", e, "PublicLinksActivity");
            showConfirmDialog(R.string.error_message_title,
                    R.string.error_message_create_public_link,
                    R.string.error_message_action_button, NoOpRunnable.INSTANCE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false hides the menu, so a folder without createPublicLink offers no add
        // action; a null folderInfo still gets the menu.
        if (folderInfo != null && !folderInfo.actionsAllowed.createPublicLink) {
            return false;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.public_links_menu, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back from the editor reloads the list; it is skipped when
        // onCreate couldn't parse the folder.
        if (folderInfo != null) {
            progressBar.setVisibility(View.VISIBLE); // show progress
            contentView.setVisibility(View.GONE); // hide content

            NetworkClient.ResponseCallback<PublicLink[]> linksCallback = new NetworkClient.ResponseCallback<PublicLink[]>(this) {
                @Override
                public void onSuccess(PublicLink[] result) {
                    progressBar.setVisibility(View.GONE); // dismiss progress
                    contentView.setVisibility(View.VISIBLE); // show content
                    // The whole array is replaced and the adapter is redrawn in full; on error the
                    // previous links stay on screen.
                    adapter.links = result;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception error) {
                    progressBar.setVisibility(View.GONE); // dismiss progress
                    contentView.setVisibility(View.VISIBLE); // show content
                    CustomToast.makeToast(PublicLinksActivity.this, error.getLocalizedMessage()).show();
                }
            };
            AppExecutors.main.execute(new ListPublicSharesTask(folderInfo.href, linksCallback));
        }
    }

    public final void setupList() {
        progressBar = findViewById(R.id.linksProgress);
        contentView = findViewById(R.id.contentLayout);
        RecyclerView recyclerView = findViewById(R.id.publicLinkList);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(divider);

        // The adapter gets the folder here; its links are set later by the onStart callback.
        adapter = new PublicLinksAdapter(this, folderInfo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A View click handler that opens the editor without a result callback, like the add menu
     * item.
     */
    public void newLink(View view) {
        launchEditor(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionAdd:
                launchEditor(false);
                return true;
        }

        // Other items are reported as unhandled, and the superclass isn't called.
        return false;
    }
}
