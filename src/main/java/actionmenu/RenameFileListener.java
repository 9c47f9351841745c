/*
 * Resolves the conflict with handler code 1, then closes the sheet. resolve queues the task before
 * the dismiss happens.
 */
package actionmenu;

import android.view.View;

public final class RenameFileListener implements View.OnClickListener
{
	public final ConflictResolveDialog dialog;
	
	public RenameFileListener(final ConflictResolveDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		this.dialog.resolve(1);
		this.dialog.dismiss();
	}
}
