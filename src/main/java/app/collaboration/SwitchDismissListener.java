/*
 * When a dialog closes, sets the expiration switch from the label. The switch is checked if the
 * label is visible or invisible, and unchecked only if the label is GONE. For example, a label
 * still GONE after a cancelled pick turns the switch off.
 */
package app.collaboration;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

public final class SwitchDismissListener implements DialogInterface.OnDismissListener {

    public final Switch expirationSwitch;
    public final TextView label;

    public SwitchDismissListener(Switch expirationSwitch, TextView label) {
        this.expirationSwitch = expirationSwitch;
        this.label = label;
    }

    @Override
    public final void onDismiss(DialogInterface dlg) {
        Switch expirationSwitch = this.expirationSwitch;
        TextView label = this.label;
        boolean visible = label.getVisibility() != View.GONE;
        expirationSwitch.setChecked(visible);
    }
}
