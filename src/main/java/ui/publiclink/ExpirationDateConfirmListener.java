/*
 * Positive-button handler for the expiration date dialog. It compares the picker's date with the
 * day, month and year the dialog opened with, which ExpirationDatePickerClickListener captures and
 * passes in. Only when they differ does it store the new date in the activity's link settings,
 * show it in the expiration label, and ask the activity to save, so pressing OK on an unchanged
 * date does nothing.
 */
package ui.publiclink;

import android.content.DialogInterface;
import android.widget.DatePicker;

import com.melterio.publicLink.EditPublicLinkActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ExpirationDateConfirmListener
        implements DialogInterface.OnClickListener {
    public final EditPublicLinkActivity activity;
    public final int                    day;
    public final DatePicker             picker;
    public final int                    month;
    public final int                    year;
    public final SimpleDateFormat       format;

    public ExpirationDateConfirmListener(EditPublicLinkActivity activity, int day, DatePicker picker, int month, int year,
                                         SimpleDateFormat format) {
        this.activity = activity;
        this.day = day;
        this.picker = picker;
        this.month = month;
        this.year = year;
        this.format = format;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only apply the picked date when it differs from the initial one
        if (day != picker.getDayOfMonth() || month != picker.getMonth() || year != picker.getYear()) {
            // The calendar starts at the current moment, so the stored expiration keeps today's
            // time of day, and only day, month and year come from the picker; months are
            // zero-based in both Calendar and DatePicker, so they pass straight through.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
            calendar.set(Calendar.MONTH, picker.getMonth());
            calendar.set(Calendar.YEAR, picker.getYear());
            activity.linkSettings.expiration = calendar.getTime();
            activity.expirationDateText.setText(format.format(activity.linkSettings.expiration));
            // Runs last so that the save sees both the new expiration and the updated label.
            activity.saveChangesIfEditing();
        }
    }
}
