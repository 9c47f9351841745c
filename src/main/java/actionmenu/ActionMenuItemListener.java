/*
 * Click handler that passes the whole action menu dialog to the dialog's own type, so that type
 * decides what the click does.
 */
package actionmenu;

import android.view.View;

public final class ActionMenuItemListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public ActionMenuItemListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        this.dialog.type.apply(this.dialog);
    }
}
