/*
 * Applies the interval chosen in the dialog. The checked radio id picks an option: its label goes
 * to the summary, and its value becomes the activity's interval and is saved to preferences.
 */
package settings.ui.listeners;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.melterio.settings.OfflineAccessActivity;

public final class UpdateIntervalSelectedListener implements android.content.DialogInterface.OnClickListener {
    public final RadioGroup radioGroup;
    public final TextView summaryView;
    public final Pair<String, Integer>[] intervalOptions;
    public final Switch autoSyncSwitch;
    public final OfflineAccessActivity activity;

    public UpdateIntervalSelectedListener(OfflineAccessActivity activity, RadioGroup rg, TextView summary, Pair<String, Integer>[] opts, Switch sync) {
        this.activity = activity;
        this.radioGroup = rg;
        this.summaryView = summary;
        this.intervalOptions = opts;
        this.autoSyncSwitch = sync;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For example, if the third button is checked its id is 2, and intervalOptions[2] supplies
        // both the label and the value.
        int id = radioGroup.getCheckedRadioButtonId();
        summaryView.setText(intervalOptions[id].first);
        activity.updateInterval = intervalOptions[id].second;
        activity.prefs.edit()
                .putInt("_________", activity.updateInterval)
                .apply();
        // The job is rescheduled only while auto sync is on. When it is off, the new interval is
        // only stored.
        if (autoSyncSwitch.isChecked()) {
            activity.scheduleUpdateJob();
        }
    }
}
