package settings.ui.listeners;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.melterio.settings.OfflineAccessActivity;

/**
 * Listener which stores the toggle state and re-schedules the background update job
 * when the given switch is checked.
 */
public final class CellularNetworkSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final OfflineAccessActivity activity;
    public final Switch switchView;

    public CellularNetworkSwitchListener(OfflineAccessActivity activity, Switch switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        // persist the preference
        activity.prefs.edit()
                .putBoolean("______", isChecked)
                .apply();
        // Checking the switch reschedules the job. Unchecking only stores the preference and does
        // not cancel an existing job.
        if (switchView.isChecked()) {
            activity.scheduleUpdateJob();
        }
    }
}
