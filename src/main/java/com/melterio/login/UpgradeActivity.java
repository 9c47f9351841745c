package com.melterio.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

import app.BaseActivity;
import app.concurrent.AppExecutors;
import app.login.flow.FinishUpgradeRunnable;
import app.login.flow.UpdateStatusRunnable;
import app.login.flow.UpgradeResultListener;
import app.login.flow.UpgradeRunnable;
import app.prefs.AppStorage;
import app.prefs.FilePrefs;

/**
 * Moves the data of the app's previous generation into the current one, one UpgradeStep at a time:
 * LoginActivity starts it with the name of the first step that is required, and gets RESULT_OK or
 * RESULT_CANCELED back.
 */
public class UpgradeActivity extends BaseActivity {

    public static final String TAG = UpgradeActivity.class.getSimpleName();

    public UpgradeStep step;
    public TextView messageView;
    public ActivityResultLauncher<Intent> intentLauncher;
    public ProgressBar progressBar;

    public enum UpgradeStep {
        /** The previous generation's data: its passcode salt and key store under files/sec. */
        LEGACY_DATA;

        public Task task;

        public boolean isRequired() {
            return !FilePrefs.instance.getBoolean("__________________________", false)
                    && new File(AppStorage.files.getDirectory(), "sec").exists();
        }

        /** The result of the passcode screen that unlocks the old key. */
        public void onResult(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                task.passcode = (SecretKey) data.getSerializableExtra("_");
                AppExecutors.main.execute(new UpgradeRunnable(task));
            } else {
                task.activity.resetAppData();
                task.activity.setResult(Activity.RESULT_CANCELED);
                task.activity.finish();
            }
        }

        /** The work of a step, run by UpgradeRunnable off the UI thread. */
        public static class Task {
            public final UpgradeActivity activity;
            public final SharedPreferences prefs = FilePrefs.instance;
            public SecretKey passcode;

            public Task(UpgradeActivity activity) {
                this.activity = activity;
            }

            private void remove(File file) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        remove(child);
                    }
                }
                AppExecutors.post(new UpdateStatusRunnable(this, file));
                file.delete();
            }

            /** The old secure folder is replaced by the current passcode and key store. */
            public void migrateFiles() {
                remove(new File(AppStorage.files.getDirectory(), "sec"));
            }

            /** The old preferences move into the app's preference file. */
            public void migrateSettings() {
                SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (prefs.contains(key)) {
                        continue;
                    }
                    if (value instanceof Boolean b) {
                        editor.putBoolean(key, b);
                    } else if (value instanceof Integer i) {
                        editor.putInt(key, i);
                    } else if (value instanceof Long l) {
                        editor.putLong(key, l);
                    } else if (value instanceof Float f) {
                        editor.putFloat(key, f);
                    } else if (value instanceof Set) {
                        editor.putStringSet(key, (Set<String>) value);
                    } else {
                        editor.putString(key, String.valueOf(value));
                    }
                }
                editor.apply();
                old.edit().clear().apply();
            }

            /** The old databases are dropped; their content is fetched from the portal again. */
            public void migrateDatabase() {
                for (String name : activity.databaseList()) {
                    AppExecutors.post(new UpdateStatusRunnable(this, activity.getDatabasePath(name)));
                    activity.deleteDatabase(name);
                }
            }

            public void hideProgress() {
                AppExecutors.post(() -> activity.progressBar.setVisibility(View.GONE));
            }

            /** Finishes the screen, after it has been shown for at least a second and a half. */
            public void finishAfterDelay(long start) {
                long delay = 1500 - (System.currentTimeMillis() - start);
                AppExecutors.mainHandler.postDelayed(new FinishUpgradeRunnable(this), Math.max(delay, 0));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(this);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);

        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UpgradeResultListener(this));
        step = UpgradeStep.valueOf(getIntent().getStringExtra("_"));
        step.task = new UpgradeStep.Task(this);
        AppExecutors.main.execute(new UpgradeRunnable(step.task));
    }
}
