/*
 * Resolves the conflict with handler code 2, then closes the sheet. The dialog's apply-to-all flag
 * is sent along with it.
 */
package actionmenu;

import android.view.View;

public final class ReplaceFileListener implements View.OnClickListener 
{
	public final ConflictResolveDialog dialog;
	
	public ReplaceFileListener(final ConflictResolveDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) 
	{
		this.dialog.resolve(2);
		this.dialog.dismiss();
	}
}
