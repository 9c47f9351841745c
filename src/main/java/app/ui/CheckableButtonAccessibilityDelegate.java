/*
 * Reads the button's checked state each time an event or node is initialised, so the reported
 * state is the current one, not one captured at construction.
 */
package app.ui;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.material.internal.CheckableImageButton;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
/**
 * Accessibility delegate that reports the checked state of a {@link CheckableImageButton}.
 */
public class CheckableButtonAccessibilityDelegate extends AccessibilityDelegateCompat
{
    public final CheckableImageButton button;

    public CheckableButtonAccessibilityDelegate(CheckableImageButton button)
    {
        this.button = button;
    }

    /**
     * The checked flag is set after the onInitializeAccessibilityEvent call, so that call cannot
     * overwrite it.
     */
    @Override
    public void c(View host, AccessibilityEvent event)
    {
        b.onInitializeAccessibilityEvent(host, event);
        event.setChecked(button.isChecked());
    }

    /**
     * Marks the node checkable even while it is unchecked, then copies the current checked state.
     */
    @Override
    public void d(View host, AccessibilityNodeInfoCompat info)
    {
        b.onInitializeAccessibilityNodeInfo(host, info.a);
        info.a.setCheckable(true);
        info.a.setChecked(button.isChecked());
    }
}
