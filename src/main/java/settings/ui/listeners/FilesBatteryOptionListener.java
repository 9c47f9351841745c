/*
 * Applies the battery choice when the dialog is confirmed: it reads the checked radio id, shows
 * that option's label in the title view, stores its value as the activity's threshold and saves it
 * to preferences.
 */
package settings.ui.listeners;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melterio.settings.OfflineAccessActivity;

public final class FilesBatteryOptionListener implements android.content.DialogInterface.OnClickListener {
    public final RadioGroup radioGroup;
    public final TextView titleView;
    public final Pair<String, Integer>[] batteryOptions;
    public final OfflineAccessActivity activity;

    public FilesBatteryOptionListener(OfflineAccessActivity activity, RadioGroup rg, TextView title, Pair<String, Integer>[] opts) {
        this.activity = activity;
        this.radioGroup = rg;
        this.titleView = title;
        this.batteryOptions = opts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is used directly as an array index, which works because FilesBatteryClickListener
        // gave each button the index of its option.
        int id = radioGroup.getCheckedRadioButtonId();
        titleView.setText(batteryOptions[id].first);
        activity.batteryThreshold = batteryOptions[id].second;
        activity.prefs.edit()
                .putInt("_______", activity.batteryThreshold)
                .apply();
    }
}
