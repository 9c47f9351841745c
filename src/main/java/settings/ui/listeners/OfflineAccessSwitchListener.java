/*
 * Keeps the offline-access screen in step with one master switch. The dependent switch, details
 * and help views follow its state, and both status labels dim to 60% opacity when it is off. The
 * flag is saved on the activity and in preferences before the job is scheduled or cancelled.
 */
package settings.ui.listeners;

import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melterio.settings.OfflineAccessActivity;

/**
 * Listener which enables the related controls and schedules or cancels the update job when its switch is toggled.
 */
public final class OfflineAccessSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final OfflineAccessActivity activity;
    /**
     * This is the dependent switch that is enabled and disabled along with the details and help
     * views. Its checked state is not changed here.
     */
    public final Switch syncSwitch;
    public final View detailsView;
    public final View helpView;
    public final TextView enabledText;
    public final TextView disabledText;

    public OfflineAccessSwitchListener(OfflineAccessActivity activity, Switch sw, View details, View help, TextView enabled, TextView disabled) {
        this.activity = activity;
        this.syncSwitch = sw;
        this.detailsView = details;
        this.helpView = help;
        this.enabledText = enabled;
        this.disabledText = disabled;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        syncSwitch.setEnabled(isChecked);
        detailsView.setEnabled(isChecked);
        helpView.setEnabled(isChecked);
        enabledText.setAlpha(isChecked ? 1.0f : 0.6f);
        disabledText.setAlpha(isChecked ? 1.0f : 0.6f);
        // The activity field and the saved preference are both updated before scheduleUpdateJob is
        // called.
        activity.updateOnEnabled = isChecked;
        activity.prefs.edit().putBoolean("__________", activity.updateOnEnabled).apply();
        // schedule the update job if it was enabled, cancel it otherwise
        if (isChecked) {
            activity.scheduleUpdateJob();
        } else {
            JobScheduler js = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Turning the switch off cancels the job with id 1337 directly through the system
            // JobScheduler. Turning it back on schedules the job again through the activity.
            js.cancel(1337);
        }
    }
}
