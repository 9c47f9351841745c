/*
 * Bound to one SharingFragment: reads the Team Project switch, sets the opposite value, then calls
 * setSaveEnabled(true) on every click, including one returning the switch to where it began.
 */
package app.collaboration;

import android.view.View;

/**
 * Toggles the Team Project switch and enables the Save button.
 */
public final class ToggleTeamProjectListener implements View.OnClickListener {

    public final SharingFragment panel;

    public ToggleTeamProjectListener(SharingFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        SharingFragment panel = this.panel;
        panel.teamProjectSwitch.setChecked(!panel.teamProjectSwitch.isChecked());
        panel.setSaveEnabled(true);
    }
}
