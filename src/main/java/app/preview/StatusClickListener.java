/*
 * Turns a click into a call on the activity the listener was built with. The clicked view is not
 * passed on.
 */
package app.preview;

import android.view.View;

import com.melterio.preview.PreviewActivity;

/**
 * Same as PreviewClickListener: every click calls the activity's handleClick.
 */
public final class StatusClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public StatusClickListener(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.handleClick();
    }
}
