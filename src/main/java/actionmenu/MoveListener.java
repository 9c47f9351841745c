/*
 * Starts the dialog's move operation when clicked, using the move string resource as the operation
 * id. CopyListener does the same with copy.
 */
package actionmenu;

import android.view.View;

import com.melterio.networks.android.R;

public final class MoveListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public MoveListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        this.dialog.startOperation(R.string.move);
    }
}
