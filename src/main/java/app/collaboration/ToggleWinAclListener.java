package app.collaboration;

import android.view.View;

/**
 * Toggles the Windows ACL switch and enables the Save button.
 */
public final class ToggleWinAclListener implements View.OnClickListener {

    public final SharingFragment panel;

    public ToggleWinAclListener(SharingFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        SharingFragment panel = this.panel;
        panel.winAclSwitch.setChecked(!panel.winAclSwitch.isChecked());
        panel.setSaveEnabled(true);
    }
}
