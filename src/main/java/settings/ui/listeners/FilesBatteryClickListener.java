/*
 * Builds a radio list of battery options in code and shows it in a custom dialog. Each button's id
 * is its index in the options array, which lets FilesBatteryOptionListener map the checked id back
 * to a label and threshold when the dialog is confirmed.
 */
package settings.ui.listeners;

import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.melterio.settings.OfflineAccessActivity;

public final class FilesBatteryClickListener implements android.view.View.OnClickListener {
    public final TextView batteryView;
    public final OfflineAccessActivity activity;

    public FilesBatteryClickListener(OfflineAccessActivity activity, TextView view) {
        this.activity = activity;
        this.batteryView = view;
    }

    @Override
    public void onClick(View v) {
        RadioGroup rg = new RadioGroup(activity);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        rg.setLayoutParams(lp);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.activityHorizontalMargin);
        // The start padding is twice the horizontal margin, the top padding is one margin, and the
        // end and bottom have none.
        rg.setPaddingRelative(padding * 2, padding, 0, 0);
        Pair<String, Integer>[] opts = activity.batteryOptions();
        for (int i = 0; i < opts.length; ++i) {
            RadioButton rb = new RadioButton(activity);
            rb.setId(i);
            rb.setText(opts[i].first);
            rg.addView(rb);
            // Pre-checks the option whose value equals the current threshold. If no option
            // matches, no button starts checked.
            if (opts[i].second == activity.batteryThreshold) {
                rg.check(i);
            }
        }
        activity.showCustomDialog(R.string.updateFilesBatteryTitle, rg, new FilesBatteryOptionListener(activity, rg, batteryView, opts));
    }
}
