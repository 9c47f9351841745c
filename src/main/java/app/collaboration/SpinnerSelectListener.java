/*
 * Dialog button listener that moves the spinner to a position fixed at construction, whichever
 * button was pressed. Passing true animates the change.
 */
package app.collaboration;

import android.content.DialogInterface;
import android.widget.Spinner;

public final class SpinnerSelectListener implements DialogInterface.OnClickListener {

    public final Spinner spinner;
    public final int position;

    public SpinnerSelectListener(Spinner spinner, int position) {
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dlg, int val) {
        Spinner spinner = this.spinner;
        int position = this.position;
        spinner.setSelection(position, true);
    }
}
