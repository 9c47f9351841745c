/*
 * Shows and edits the offline-access settings: background updates and their interval, a
 * low-battery cutoff, cellular use, and clearing of the offline file store. onCreate loads stored
 * values into fields, wires layout rows and switches to listener objects, and shows the size of
 * the offline files. The interval and battery labels come from matching stored numbers against
 * fixed option tables. scheduleUpdateJob turns the current fields and the cellular preference into
 * a periodic JobScheduler job that runs OfflineAccessService.
 */
package com.melterio.settings;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.melterio.services.OfflineAccessService;

import app.prefs.AppStorage;
import app.prefs.FilePrefs;

import app.text.StringHelper;

import app.upload.LocalFileStore;

import app.util.ShareUtils;

import settings.ui.listeners.CellularNetworkSwitchListener;
import settings.ui.listeners.DeleteFilesClickListener;
import settings.ui.listeners.FilesBatteryClickListener;
import settings.ui.listeners.LowBatterySwitchListener;
import settings.ui.listeners.OfflineAccessSwitchListener;
import settings.ui.listeners.SwitchClickListener;
import settings.ui.listeners.UpdateIntervalClickListener;

import androidx.appcompat.app.AlertDialog;
import app.files.cache.ItemInfo;
import app.BaseActivity;
import java.io.File;

public class OfflineAccessActivity extends BaseActivity {

    public static final int NONE = 0;
    /**
     * These fields are cached from FilePrefs in onCreate. scheduleUpdateJob reads updateInterval,
     * so that field must hold the chosen minutes before a job is scheduled.
     */
    public boolean updateOnEnabled;
    public int updateInterval;
    public boolean lowBatteryEnabled;
    public int batteryThreshold;
    public SharedPreferences prefs;

    /**
     * Shows a dialog around a caller-supplied view, with a single Done button that runs
     * doneListener.
     */
    public final void showCustomDialog(int titleId, View customView , DialogInterface.OnClickListener doneListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setView(customView);
        builder.setPositiveButton(R.string.done, doneListener);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_settings);
        prefs = FilePrefs.instance;
        // When nothing is stored the defaults are: updates off, 60 minutes, low-battery check off,
        // and threshold 10, each present in the option tables below.
        updateOnEnabled = prefs.getBoolean("__________", false);
        updateInterval = prefs.getInt("_________", 60);
        lowBatteryEnabled = prefs.getBoolean("________", false);
        batteryThreshold = prefs.getInt("_______", 10);

        setSupportActionBar(findViewById(R.id.toolBar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View updateIntervalLayout = findViewById(R.id.updateIntervalLayout);
        View useCellLayout = findViewById(R.id.useCellLayout);
        View batteryLevelLayout = findViewById(R.id.updateBatteryLayout);
        Switch cellNetworkSwitch = findViewById(R.id.cellularNetworkSwitch);
        Switch updateOnSwitch = findViewById(R.id.updateOnSwitch);
        Switch lowBatterySwitch = findViewById(R.id.lowBatterySwitch);

        TextView batteryLevelLabel = findViewById(R.id.lowBatteryTxt);
        TextView updateIntervalLabel = findViewById(R.id.updateIntervalTxt);
        TextView offlineQuotaLabel = findViewById(R.id.offlineQuotaTxt);

        useCellLayout.setOnClickListener(new SwitchClickListener(cellNetworkSwitch));
        updateIntervalLayout.setOnClickListener(new UpdateIntervalClickListener(this, updateIntervalLabel, updateOnSwitch));
        batteryLevelLayout.setOnClickListener(new FilesBatteryClickListener(this, batteryLevelLabel));
        TextView clearOfflineBtn = findViewById(R.id.clearOfflineBtn);

        clearOfflineBtn.setClipToOutline(true);

        // Sums the on-disk length of each cached item's file in the files directory. File.length
        // returns 0 for a missing file, so stale entries add nothing.
        long offlineSize = 0;
        for(ItemInfo item : LocalFileStore.items.values()){
            File file = new File(AppStorage.files.getDirectory(), item.cacheName);
            offlineSize += file.length();
        }

        String formattedSize = ShareUtils.formatSize(this, offlineSize);
        // The check compares the formatted text with the zero-bytes string, so only a size that
        // formats as zero disables the button. For example, an empty store sums to 0 and the
        // button is greyed out.
        if(formattedSize.equals(getString(R.string.zeroBytes))){
            clearOfflineBtn.setEnabled(false);
            clearOfflineBtn.setTextColor(getColor(R.color.textSecondaryColor));
        }

        clearOfflineBtn.setOnClickListener(new DeleteFilesClickListener(this, offlineQuotaLabel, clearOfflineBtn));
        cellNetworkSwitch.setChecked(prefs.getBoolean("______", false));
        lowBatterySwitch.setChecked(lowBatteryEnabled);
        updateOnSwitch.setChecked(updateOnEnabled);
        offlineQuotaLabel.setText(formattedSize);
        setMatchingLabel(updateIntervalLabel, updateInterval, intervalOptions());
        setMatchingLabel(batteryLevelLabel, batteryThreshold, batteryOptions());
        cellNetworkSwitch.setOnCheckedChangeListener(new CellularNetworkSwitchListener(this, updateOnSwitch));
        updateOnSwitch.setOnCheckedChangeListener(new OfflineAccessSwitchListener(this, lowBatterySwitch, batteryLevelLayout, updateIntervalLayout, updateIntervalLabel, batteryLevelLabel));
        lowBatterySwitch.setOnCheckedChangeListener(new LowBatterySwitchListener(this, batteryLevelLayout, batteryLevelLabel));
    }

    /**
     * Labels paired with battery percentages; setMatchingLabel compares these values with the
     * stored threshold.
     */
    public final Pair<String, Integer>[] batteryOptions() {
        return new Pair[]{
                new Pair<>("10%", 10),
                new Pair<>("20%", 20),
                new Pair<>("30%", 30),
                new Pair<>("40%", 40),
                new Pair<>("50%", 50)
        };
    }

    public final Pair<String, Integer>[] intervalOptions() {
        // The suffix is a space followed by the localized minutes word, so the first three labels
        // read "15", "30" or "45" plus that word. The values 60 and 120 use the hour strings
        // instead.
        String min = StringHelper.newBuilder(" ").append(getString(R.string.minutes)).toString();
        return new Pair[]{
                new Pair<>("15" + min, 15),
                new Pair<>("30" + min, 30),
                new Pair<>("45" + min, 45),
                new Pair<>(getString(R.string.hour), 60),
                new Pair<>(StringHelper.newBuilder("2 ").append(getString(R.string.hours)).toString(), 120),
        };
    }

    /**
     * Sets the label to the first option whose value equals currentValue, unboxing the Integer for
     * the comparison. Example: updateInterval 60 matches the fourth interval option and shows the
     * hour string. If nothing matches, for example a stored 25, the label keeps its layout text.
     */
    public final void setMatchingLabel(TextView matchedLabel, int currentValue, Pair<String, Integer>[] options) {
        for(Pair<String, Integer> option : options){
            if(option.second == currentValue){
                matchedLabel.setText(option.first);
                break;
            }
        }
    }

    /**
     * Scheduling job 1337 again replaces the earlier job with that id, so calling this again
     * applies a new interval or network choice. With the cellular preference on, any network is
     * allowed; otherwise only unmetered networks are. The period converts minutes to milliseconds:
     * 15 gives 900000 and 120 gives 7200000, well inside int range.
     */
    public final void scheduleUpdateJob(){
        boolean mobileEnabled = prefs.getBoolean("______", false);
        JobInfo jobInfo = new JobInfo.Builder(
                1337,
                new ComponentName(
                        this,
                        OfflineAccessService.class
                )
        )
                .setRequiredNetworkType(mobileEnabled ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED)
                .setPeriodic(updateInterval * 60 * 1000)
                .build();

        JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the toolbar's up arrow is handled, as a back press; returning false leaves other
        // items to default handling.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
