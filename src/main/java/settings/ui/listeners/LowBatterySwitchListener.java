/*
 * Turns the low-battery option on or off. It enables the dependent content and dims the status
 * text to 60% opacity when off. It then stores the flag on the activity and in preferences, and
 * reschedules the update job whether the switch was turned on or off.
 */
package settings.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.melterio.settings.OfflineAccessActivity;

public final class LowBatterySwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final View contentView;
    public final TextView statusText;
    public final OfflineAccessActivity activity;

    public LowBatterySwitchListener(OfflineAccessActivity activity, View content, TextView status) {
        this.activity = activity;
        this.contentView = content;
        this.statusText = status;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        contentView.setEnabled(isChecked);
        statusText.setAlpha(isChecked ? 1.0f : 0.6f);
        activity.lowBatteryEnabled = isChecked;
        activity.prefs.edit().putBoolean("________", activity.lowBatteryEnabled).apply();
        activity.scheduleUpdateJob();
    }
}
