package actionmenu;

import android.view.View;

public final class SelectionListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;
    
    public SelectionListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) 
    {
        // Always passes false, so this control only leaves selection mode.
        this.dialog.setSelectionMode(false);
    }
}
