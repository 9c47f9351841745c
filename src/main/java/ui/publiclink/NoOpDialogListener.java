/*
 * Dialog button listener that does nothing, so its button only closes the dialog; INSTANCE is
 * shared.
 */
package ui.publiclink;

import android.content.DialogInterface;

public final class NoOpDialogListener
        implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    public NoOpDialogListener() {
        super();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
