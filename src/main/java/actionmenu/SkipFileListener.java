/*
 * Resolves the conflict with handler code 3, then closes the sheet.
 */
package actionmenu;

import android.view.View;

public final class SkipFileListener implements View.OnClickListener 
{
	public final ConflictResolveDialog dialog;
	
	public SkipFileListener(final ConflictResolveDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		this.dialog.resolve(3);
		this.dialog.dismiss();
	}
}
