/*
 * Click listener that forwards every click on its view to the preview activity's handleClick,
 * without passing which view was tapped.
 */
package app.preview;

import android.view.View;

import com.melterio.preview.PreviewActivity;

public final class PreviewClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public PreviewClickListener(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.handleClick();
    }
}
