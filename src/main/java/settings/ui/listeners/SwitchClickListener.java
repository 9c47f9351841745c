package settings.ui.listeners;

import android.view.View;
import android.widget.Switch;

/**
 * Generic click listener which forwards the click to a provided switch control.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final Switch toggleSwitch;

    /**
     * Create a new listener bound to a specific {@link Switch}.
     *
     * @param toggle Switch whose {@link Switch#performClick()} will be invoked on tap.
     */
    public SwitchClickListener(Switch toggle) {
        this.toggleSwitch = toggle;
    }

    @Override
    public void onClick(View v) {
        // performClick toggles the switch and fires its checked-change listener, so tapping the
        // row acts exactly like tapping the switch.
        toggleSwitch.performClick();
    }
}
