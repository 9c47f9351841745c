/*
 * Supplies the views a ViewSwitcher cycles through on the passcode screen: each makeView call
 * builds a fresh, centered TextView coloured from the activity theme's primary text attribute.
 */
package app.passcode;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeActivity;

import java.util.Objects;

import androidx.core.content.ContextCompat;
public final class PasscodeTextViewFactory implements ViewSwitcher.ViewFactory {
    public final PasscodeActivity activity;

    public PasscodeTextViewFactory(PasscodeActivity passcodeActivity) {
        activity = passcodeActivity;
    }

    @Override
    public final View makeView() {
        PasscodeActivity activity2 = activity;
        Objects.requireNonNull(activity2);
        // A new view is built per call because a ViewSwitcher asks its factory once for each child
        // it holds, and one view cannot be both children.
        TextView textView = new TextView(activity2);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // resolveThemeAttribute returns a color resource id, which getColor then turns into the actual
        // color.
        int colorRes = activity2.resolveThemeAttribute(R.attr.primaryTextColor);
        textView.setTextColor(ContextCompat.getColor(activity2, colorRes));
        return textView;
    }
}
