/*
 * Shows the update interval choices as radio buttons built in code inside a custom dialog, with
 * the current interval pre-checked. The group, options and views go to
 * UpdateIntervalSelectedListener, which applies the choice on confirm.
 */
package settings.ui.listeners;

import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.melterio.settings.OfflineAccessActivity;

public final class UpdateIntervalClickListener implements android.view.View.OnClickListener {
    public final TextView summaryView;
    public final Switch autoSyncSwitch;
    public final OfflineAccessActivity activity;

    public UpdateIntervalClickListener(OfflineAccessActivity activity, TextView summary, Switch sync) {
        this.activity = activity;
        this.summaryView = summary;
        this.autoSyncSwitch = sync;
    }

    @Override
    public void onClick(View v) {
        // build a RadioGroup programmatically so we can present options
        RadioGroup rg = new RadioGroup(activity);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );
        // The same layout params object is used for the group and for each button, so every row
        // spans the full dialog width.
        rg.setLayoutParams(lp);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.activityHorizontalMargin);
        rg.setPaddingRelative(padding * 2, padding, 0, 0);
        Pair<String, Integer>[] opts = activity.intervalOptions();
        for (int i = 0; i < opts.length; ++i) {
            RadioButton rb = new RadioButton(activity);
            rb.setLayoutParams(lp);
            // Each button id equals its option index, which lets the confirm listener index the
            // options array with the checked id.
            rb.setId(i);
            rb.setText(opts[i].first);
            // The value from resolveThemeAttribute is passed to getColor, so it must be a colour
            // resource id.
            rb.setTextColor(activity.getColor(activity.resolveThemeAttribute(R.attr.primaryTextColor)));
            rg.addView(rb);
            // If no option value equals the current interval, no button starts checked.
            if (opts[i].second == activity.updateInterval) {
                rg.check(i);
            }
        }
        activity.showCustomDialog(R.string.updateIntervalString, rg, new UpdateIntervalSelectedListener(activity, rg, summaryView, opts, autoSyncSwitch));
    }
}
