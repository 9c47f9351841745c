/*
 * Flips the conflict dialog's apply-to-all flag on each click and copies it into the checkbox. The
 * flag, not the checkbox, is the value that resolve later sends.
 */
package actionmenu;

import android.view.View;
import android.widget.CheckBox;

import app.log.LogUtil;

public final class ApplyAllToggleListener implements View.OnClickListener 
{
	public final ConflictResolveDialog dialog;
	public final CheckBox checkBox;
	
	public ApplyAllToggleListener(final ConflictResolveDialog dialog, final CheckBox checkBox)
	{
		this.dialog = dialog;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) 
	{
		this.dialog.applyToAll = !this.dialog.applyToAll;
		LogUtil.log(ConflictResolveDialog.TAG, "apply all is " + this.dialog.applyToAll);
		this.checkBox.setChecked(this.dialog.applyToAll);
	}
}
