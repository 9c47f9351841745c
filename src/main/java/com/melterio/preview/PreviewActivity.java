package com.melterio.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager2.widget.ViewPager2;

import com.melterio.networks.android.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

import app.BaseActivity;
import app.files.model.FileEntry;
import app.preview.PreviewPageChangeListener;
import app.preview.PreviewPagerAdapter;

/**
 * Full-screen pager over the files FileOpener.openPreview passes: extra "_" the files as a JSON
 * array, "__" the position to show, "___" the folder a delete applies to, "____" whether the
 * actions are offered.
 */
public class PreviewActivity extends BaseActivity {

    public FileEntry[] files;
    public View deleteButton;
    public View actionsBar;
    public ViewPager2 pager;
    public String path;
    public boolean allowActions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setSupportActionBar(findViewById(R.id.toolBar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        try {
            JSONArray json = new JSONArray(intent.getStringExtra("_"));
            files = new FileEntry[json.length()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new FileEntry(json.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        path = intent.getStringExtra("___");
        allowActions = intent.getBooleanExtra("____", true);

        actionsBar = findViewById(R.id.previewActions);
        actionsBar.setVisibility(allowActions ? View.VISIBLE : View.GONE);
        deleteButton = findViewById(R.id.previewDelete);
        // The preview closes once the deleted file is gone from the portal and the local stores.
        deleteButton.setOnClickListener(v -> confirmDelete(new FileEntry[]{files[pager.getCurrentItem()]}, path, null, this::finish));

        PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, Arrays.asList(files));
        pager = findViewById(R.id.previewPager);
        pager.setAdapter(adapter);
        PreviewPageChangeListener listener = new PreviewPageChangeListener(this, adapter);
        pager.registerOnPageChangeCallback(listener);
        int position = intent.getIntExtra("__", 0);
        pager.setCurrentItem(position, false);
        listener.onPageSelected(position);
    }

    /**
     * A tap on a page shows or hides the toolbar and, where actions are offered, the action bar.
     */
    public void handleClick() {
        ActionBar actionBar = getSupportActionBar();
        boolean show = !actionBar.isShowing();
        if (show) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
        if (allowActions) {
            actionsBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
