/*
 * Shared do-nothing button handler; the dialog still closes itself when the button is pressed.
 */
package app;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
