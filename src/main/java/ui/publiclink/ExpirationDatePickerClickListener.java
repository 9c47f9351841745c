/*
 * Opens a dialog holding a DatePicker for the link's expiration date. The picker's lower bound is
 * the current moment and its upper bound is the activity's default expiration date, if there is
 * one. It opens on the current expiration, or on today when none is set. The starting day, month
 * and year are handed to ExpirationDateConfirmListener so OK can tell whether the date changed.
 */
package ui.publiclink;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.melterio.networks.android.R;
import com.melterio.publicLink.EditPublicLinkActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ExpirationDatePickerClickListener
        implements View.OnClickListener {
    public final EditPublicLinkActivity activity;
    public final SimpleDateFormat       format;

    public ExpirationDatePickerClickListener(EditPublicLinkActivity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View view) {
        final DatePicker picker = new DatePicker(activity);
        final Calendar calendar = Calendar.getInstance();
        // The minimum is read before the calendar is moved, so dates before today cannot be
        // picked.
        picker.setMinDate(calendar.getTimeInMillis());
        final Date expiration = activity.linkSettings.expiration;
        calendar.setTime(expiration == null ? new Date() : expiration);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        picker.updateDate(year, month, day);
        // A null default leaves the picker without an upper bound.
        final Date maxDate = activity.defaultExpirationDate();
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTime());
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(picker);
        // A null listener means Cancel just closes the dialog and leaves the settings untouched.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new ExpirationDateConfirmListener(activity, day, picker, month, year, format));
        builder.show();
    }
}
