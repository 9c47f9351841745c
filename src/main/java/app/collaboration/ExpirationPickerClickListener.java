/*
 * Opens a date picker dialog for the collaborator's expiration. The picker starts at the existing
 * expiration when one is given, otherwise at today, and cannot go earlier than now. OK hands the
 * picker to ExpirationDateSetListener and Cancel does nothing. Every dismissal runs
 * SwitchDismissListener, which sets the switch from the label's visibility.
 */
package app.collaboration;

import android.view.View;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.melterio.collaboration.EditCollaboratorActivity;
import com.melterio.networks.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ExpirationPickerClickListener implements View.OnClickListener {

        public final EditCollaboratorActivity activity;
        public final String initialDate;
        public final SimpleDateFormat isoFormat;
        public final Switch expirationSwitch;
        public final TextView expirationLabel;
        public final SimpleDateFormat displayFormat;

        public ExpirationPickerClickListener(EditCollaboratorActivity activity, String initialDate, SimpleDateFormat isoFormat, Switch expirationSwitch, TextView expirationLabel, SimpleDateFormat displayFormat) {
            this.activity = activity;
            this.initialDate = initialDate;
            this.isoFormat = isoFormat;
            this.expirationSwitch = expirationSwitch;
            this.expirationLabel = expirationLabel;
            this.displayFormat = displayFormat;
        }

        @Override
        public final void onClick(View view) {
            EditCollaboratorActivity activity = this.activity;
            String initialDate = this.initialDate;
            SimpleDateFormat isoFormat = this.isoFormat;
            Switch expirationSwitch = this.expirationSwitch;
            TextView expirationLabel = this.expirationLabel;
            SimpleDateFormat displayFormat = this.displayFormat;
            DatePicker datePicker = new DatePicker(activity);
            // One Calendar serves two purposes. Its current time becomes the minimum date before
            // it is overwritten with the initial date, so the order of these lines matters.
            Calendar init = Calendar.getInstance();
            datePicker.setMinDate(init.getTimeInMillis());
            // An empty string means no expiration yet. A non-empty string that the iso format
            // cannot parse is rethrown unchecked.
            if (!initialDate.isEmpty())
                try {
                    init.setTime(isoFormat.parse(initialDate));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            // Calendar.DATE is the same field as DAY_OF_MONTH.
            datePicker.updateDate(
                    init.get(Calendar.YEAR),
                    init.get(Calendar.MONTH),
                    init.get(Calendar.DATE)
            );

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(datePicker);
            builder.setNegativeButton(R.string.cancel, null);
            // Dismissal follows OK, Cancel and any other way the dialog closes. If the label was
            // still GONE when Cancel is pressed, the switch turns off.
            builder.setOnDismissListener(new SwitchDismissListener(expirationSwitch, expirationLabel));
            builder.setPositiveButton(R.string.ok, new ExpirationDateSetListener(activity, expirationLabel, datePicker, isoFormat, displayFormat));
            builder.show();
        }
}
