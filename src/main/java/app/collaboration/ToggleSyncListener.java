/*
 * Flips the panel's sync switch from its current state, so clicks alternate on and off; each click
 * calls setSaveEnabled(true), even one that restores the starting value.
 */
package app.collaboration;

import android.view.View;

/**
 * Toggles the sync switch and enables the Save button.
 */
public final class ToggleSyncListener implements View.OnClickListener {

    public final SharingFragment panel;

    public ToggleSyncListener(SharingFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        SharingFragment panel = this.panel;
        panel.syncSwitch.setChecked(!panel.syncSwitch.isChecked());
        panel.setSaveEnabled(true);
    }
}
