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
        // Passes false, so the selection starts with this entry.
        this.dialog.setSelectionMode(false);
    }
}
