/*
 * Click listener that passes the clicked view to the current controller's onViewCreated.
 */
package app.actions;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

public final class ViewClickListener implements View.OnClickListener {

    public final FileBrowserActivity activity;

    public ViewClickListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.controller.onViewCreated(v);
    }
}
