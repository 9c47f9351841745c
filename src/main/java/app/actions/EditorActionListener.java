/*
 * Handles the keyboard action key in a name-entry dialog. The typed text goes to the fragment's
 * validateFileName, and only an accepted name closes the dialog and reaches the callback.
 */
package app.actions;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
public final class EditorActionListener implements TextView.OnEditorActionListener {

	public final BaseFileFragment screen;
	public final EditText editText;
	public final AlertDialog dialog;
	public final BaseFileFragment.NameInputCallback nameCallback;

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		final BaseFileFragment screen = this.screen;
		final EditText editText = this.editText;
		final AppCompatDialog dialog = this.dialog;
		final BaseFileFragment.NameInputCallback nameCallback = this.nameCallback;
		final boolean consumed;
		// A non-null result means the name was rejected, so the dialog stays open.
		if (screen.validateFileName(editText.getText().toString()) != null) {
			consumed = true;
		} else {
			dialog.dismiss();
			nameCallback.onConfirm(editText);
			// An accepted name returns false, leaving the key event unconsumed. The dialog is
			// dismissed before the callback runs, so the callback reads the field of an already
			// closed dialog.
			consumed = false;
		}
		return consumed;
	}

	public EditorActionListener(BaseFileFragment screen, EditText editText, AlertDialog dialog, BaseFileFragment.NameInputCallback nameCallback) {
		this.screen = screen;
		this.editText = editText;
		this.dialog = dialog;
		this.nameCallback = nameCallback;
	}
}
