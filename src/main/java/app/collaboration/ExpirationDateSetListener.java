/*
 * Handles OK in the expiration date dialog. It copies the picked day, month and year into a
 * Calendar. It then stores that date as the collaborator's "expiration" string in the iso format
 * and shows it in the label with the display format.
 */
package app.collaboration;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melterio.collaboration.EditCollaboratorActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

public final class ExpirationDateSetListener implements DialogInterface.OnClickListener {

        public final EditCollaboratorActivity activity;
        public final TextView expirationLabel;
        public final DatePicker datePicker;
        public final SimpleDateFormat isoFormat;
        public final SimpleDateFormat displayFormat;

        public ExpirationDateSetListener(EditCollaboratorActivity activity, TextView expirationLabel, DatePicker datePicker, SimpleDateFormat isoFormat, SimpleDateFormat displayFormat) {
            this.activity = activity;
            this.expirationLabel = expirationLabel;
            this.datePicker = datePicker;
            this.isoFormat = isoFormat;
            this.displayFormat = displayFormat;
        }

        @Override
        public final void onClick(DialogInterface dlg, int val) {
            EditCollaboratorActivity activity = this.activity;
            TextView expirationLabel = this.expirationLabel;
            DatePicker datePicker = this.datePicker;
            SimpleDateFormat isoFormat = this.isoFormat;
            SimpleDateFormat displayFormat = this.displayFormat;
            // Visibility is set first and independently of the JSON write. SwitchDismissListener
            // reads it afterwards to decide whether the expiration switch stays on.
            expirationLabel.setVisibility(View.VISIBLE);
            // Calendar.getInstance() starts at the current moment, so only the date fields change
            // and the time of day stays the current time. DatePicker months are zero-based like
            // Calendar.MONTH, so no shift is needed.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            c.set(Calendar.MONTH, datePicker.getMonth());
            c.set(Calendar.YEAR, datePicker.getYear());
            try {
                activity.collaborator.put("expiration", isoFormat.format(c.getTime()));
                expirationLabel.setText(displayFormat.format(c.getTime()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
}
