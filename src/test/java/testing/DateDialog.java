package testing;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/** A dialog holding a date picker, as the expiry rows open it. */
public final class DateDialog {
    private DateDialog() {
    }

    /** Waits for the dialog, sets its picker to the day and confirms. */
    public static void pick(Calendar day) {
        AlertDialog dialog = PortalRule.waitForDialog("the date picker");
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        PortalRule.click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The first view of this class in the tree, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
