/*
 * Starts the dialog's copy operation when clicked, passing the copy string resource to
 * startOperation as the operation id.
 */
package actionmenu;

import android.view.View;

import com.melterio.networks.android.R;

public final class CopyListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;
    
    public CopyListener(final ActionMenuDialog dialog) 
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        this.dialog.startOperation(R.string.copy);
    }
}
