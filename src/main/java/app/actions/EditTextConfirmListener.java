/*
 * Passes the dialog's text field to the name callback whenever a button using this handler is
 * clicked, whichever button it was.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.EditText;

public final class EditTextConfirmListener implements DialogInterface.OnClickListener {

	public final BaseFileFragment.NameInputCallback nameCallback;
	public final EditText editText;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		nameCallback.onConfirm(editText);
	}

	public EditTextConfirmListener(BaseFileFragment.NameInputCallback nameCallback, EditText editText) {
		this.nameCallback = nameCallback;
		this.editText = editText;
	}
}
