/*
 * Shows the version history of one file. onCreate parses the file from the launch intent's JSON
 * extra, fills the header row with its name and icon, and queues a ListVersionsTask whose
 * VersionsLoader receives this activity. buildItems turns a flat version list into a sectioned
 * one, using dateGroupLabel to pick each section's label. toFileInfos maps the versions field to
 * FileEntry objects that carry the parent file's allowed actions.
 */
package com.melterio.previousVersions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.BaseActivity;
import com.melterio.networks.android.R;

import app.concurrent.AppExecutors;
import app.files.model.FileEntry;

import app.portal.ListVersionsTask;

import app.versions.ActivityResultHandler;
import app.versions.VersionsAdapter;
import app.versions.VersionsLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionsActivity extends BaseActivity {

    /**
     * Parsed from the intent in onCreate before anything else reads it; toFileInfos copies its
     * actionsAllowed into every version entry it builds.
     */
    public FileEntry fileInfo;
    /**
     * toFileInfos casts every element to ExistingVersionItem, so this list must hold no header
     * items.
     */
    public ArrayList<VersionsAdapter.VersionListItem> versions;
    /**
     * Registered in onCreate, since the Activity Result API requires registration before the
     * activity is started; results go to ActivityResultHandler.
     */
    public ActivityResultLauncher<Intent> launcher;


    public String getFilePath() {
        Intent intent = getIntent();
        return intent.getStringExtra("_____");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versions);
        androidx.appcompat.widget.Toolbar mToolbarTop = findViewById(R.id.toolBar);
        setSupportActionBar(mToolbarTop);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        // A missing or malformed JSON extra is rethrown unchecked, so the activity fails in
        // onCreate instead of running without fileInfo.
        try {
            Intent intent = getIntent();
            String fileJson = intent.getStringExtra("_");
            fileInfo = new FileEntry(new JSONObject(fileJson));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this));
        findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);


        // Queued only after fileInfo is set, because the task is built from it; the loader is
        // handed this activity as both of its arguments.
        AppExecutors.main.execute(new ListVersionsTask(fileInfo, new VersionsLoader(this, this)));


        TextView itemHeaderTxt = findViewById(R.id.itemHeaderTxt);
        itemHeaderTxt.setText(fileInfo.name);
        itemHeaderTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(fileInfo.getIconResId(), 0, 0, 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    // groups the versions under date headers, each header showing its group size
    public final VersionsAdapter.VersionListItem[] buildItems(ArrayList<VersionsAdapter.VersionListItem> items) {

        // Precondition: items holds at least one entry, because items.get(0) throws on an empty
        // list. Example: the current version, then two versions from today and one from last week,
        // gives [current-version header, current, header "<today label> (2)", v1, v2, header
        // "<last week label> (1)", v3].
        ArrayList<VersionsAdapter.VersionListItem> newItems = new ArrayList<>();

        VersionsAdapter.HeaderItem header = new VersionsAdapter.HeaderItem();

        // current version is first
        header.text = getString(R.string.currentVersion);
        newItems.add(header);
        newItems.add(items.get(0));

        int dateLabel, prevDateLabel;
        int groupSize = 0;

        // handle previous versions
        if (items.size() > 1) {

            header = new VersionsAdapter.HeaderItem();

            VersionsAdapter.VersionListItem first = items.get(1);
            // A new header starts whenever the label differs from the previous item's, so a label
            // that comes back later gets a second header of its own.
            prevDateLabel = dateGroupLabel(first.getStableId());

            newItems.add(header);
            newItems.add(first);
            groupSize++;

            for (int i = 2; i < items.size(); i++) {
                VersionsAdapter.VersionListItem item = items.get(i);
                dateLabel = dateGroupLabel(item.getStableId());

                // do we have a new date group?
                if (prevDateLabel != dateLabel) {
                    // A header's text is filled in only when its group closes, because the count
                    // isn't known until an item with a different label appears.
                    header.text = getString(prevDateLabel) + " (" + groupSize + ")"; // add count to header text

                    header = new VersionsAdapter.HeaderItem();
                    newItems.add(header);
                    groupSize = 0;
                    prevDateLabel = dateLabel;
                }

                newItems.add(item);
                groupSize++;
            }

            // Closes the last group, which the loop never closes itself; with a single previous
            // version the loop is skipped and this gives a count of 1.
            header.text = getString(prevDateLabel) + " (" + groupSize + ")";
        }


        return newItems.toArray(new VersionsAdapter.VersionListItem[0]);
    }

    public FileEntry[] toFileInfos() {

        int index = 0;
        FileEntry[] fileInfos = new FileEntry[versions.size()];
        for (VersionsAdapter.VersionListItem version : versions) {
            VersionsAdapter.ExistingVersionItem bv = (VersionsAdapter.ExistingVersionItem) version;

            String originalUrl = bv.fullUrl;
            // Example: a fullUrl ending in /docs/report.pdf gives extension pdf and name
            // report.pdf; with no dot anywhere in the URL the extension is null.
            String extension = originalUrl.lastIndexOf('.') != -1 ? originalUrl.substring(originalUrl.lastIndexOf('.') + 1) : null;

            FileEntry fileInfo = new FileEntry();
            fileInfo.href = originalUrl;
            fileInfo.name = originalUrl.substring(originalUrl.lastIndexOf('/') + 1);
            fileInfo.setLastModified(bv.timestamp);
            fileInfo.setSize(bv.contentLength);
            fileInfo.extension = extension;
            fileInfo.actionsAllowed = this.fileInfo.actionsAllowed;

            fileInfos[index++] = fileInfo;
        }

        return fileInfos;
    }

    /**
     * Returns a string resource id. The tests run from the narrowest range outward and the first
     * match wins, so a version from today is labelled today even though it is also this week and
     * this month. Every test except the final fallback also requires the same calendar year.
     */
    public final int dateGroupLabel(long stableId) {
        Calendar now = Calendar.getInstance();
        Calendar versionDate = Calendar.getInstance();
        versionDate.setTime(new Date(stableId));

        if (now.get(Calendar.DAY_OF_YEAR) == versionDate.get(Calendar.DAY_OF_YEAR) &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.today;

        if (now.get(Calendar.WEEK_OF_YEAR) == versionDate.get(Calendar.WEEK_OF_YEAR) &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.thisWeek;

        // Example: now in week 10 and the version in week 9 gives lastWeek, and week 8 gives
        // twoWeeksAgo. WEEK_OF_YEAR comes from Calendar.getInstance, so week boundaries follow the
        // default locale.
        if (now.get(Calendar.WEEK_OF_YEAR) == versionDate.get(Calendar.WEEK_OF_YEAR) + 1 &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.lastWeek;

        if (now.get(Calendar.WEEK_OF_YEAR) == versionDate.get(Calendar.WEEK_OF_YEAR) + 2 &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.twoWeeksAgo;

        if (now.get(Calendar.WEEK_OF_YEAR) == versionDate.get(Calendar.WEEK_OF_YEAR) + 3 &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.threeWeeksAgo;

        if (now.get(Calendar.MONTH) == versionDate.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.thisMonth;

        // Month indices run 0 to 11, and the modulo wraps 11 to 0; the same-year test is applied
        // as well.
        if (now.get(Calendar.MONTH) == (versionDate.get(Calendar.MONTH) + 1) % 12 &&
                now.get(Calendar.YEAR) == versionDate.get(Calendar.YEAR))
            return R.string.lastMonth;

        return R.string.older;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, and the event is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
