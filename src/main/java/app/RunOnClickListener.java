/*
 * Adapts a runnable to a dialog button: any click runs the action directly on the calling thread,
 * whichever button was pressed.
 */
package app;

import android.content.DialogInterface;

public final class RunOnClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public RunOnClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.action.run();
    }
}
