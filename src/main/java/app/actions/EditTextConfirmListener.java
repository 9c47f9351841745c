package app.actions;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog button handler that passes the edited field to the name callback.
 */
public final class EditTextConfirmListener implements DialogInterface.OnClickListener {

	public final BaseFileFragment.NameInputCallback errorHandler;
	public final EditText editText;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		errorHandler.onConfirm(editText);
	}

	public EditTextConfirmListener(BaseFileFragment.NameInputCallback errorHandler, EditText editText) {
		this.errorHandler = errorHandler;
		this.editText = editText;
	}
}
