package app.ui;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.material.internal.CheckableImageButton;

import g0.a_2;
import ui.filter.d_2;

/**
 * Accessibility delegate that reports the checked state of a {@link CheckableImageButton}.
 */
public class CheckableButtonAccessibilityDelegate extends a_2
{
    public final CheckableImageButton button;

    public CheckableButtonAccessibilityDelegate(CheckableImageButton button)
    {
        this.button = button;
    }

    @Override
    public void c(View host, AccessibilityEvent event)
    {
        b.onInitializeAccessibilityEvent(host, event);
        // Reports the button's checked state as it is at the moment the event is built.
        event.setChecked(button.isChecked());
    }

    @Override
    public void d(View host, d_2 info)
    {
        b.onInitializeAccessibilityNodeInfo(host, info.a);
        // Marked checkable even while unchecked, so the off state is still reported as a state.
        info.a.setCheckable(true);
        info.a.setChecked(button.isChecked());
    }
}
