/*
 * Click handler for a SharingFragment: each click inverts the panel's allow-reshare switch, then
 * flags the panel through setSaveEnabled(true).
 */
package app.collaboration;

import android.view.View;

public final class ToggleAllowReshareListener implements View.OnClickListener {

    public final SharingFragment panel;

    public ToggleAllowReshareListener(SharingFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        SharingFragment panel = this.panel;
        panel.allowReshareSwitch.setChecked(!panel.allowReshareSwitch.isChecked());
        panel.setSaveEnabled(true);
    }
}
