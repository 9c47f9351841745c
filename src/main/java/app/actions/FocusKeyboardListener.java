/*
 * Shows the soft keyboard for the text field when it gains focus and hides it when focus leaves,
 * through the input method manager given at construction.
 */
package app.actions;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class FocusKeyboardListener implements View.OnFocusChangeListener {

	public final InputMethodManager inputMethodManager;
	public final EditText editText;

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		final InputMethodManager imm = inputMethodManager;
		final EditText edit = editText;

		if (hasFocus) {
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// HIDE_IMPLICIT_ONLY hides the keyboard only when it was not shown explicitly.
			imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public FocusKeyboardListener(InputMethodManager inputMethodManager, EditText editText) {
		this.inputMethodManager = inputMethodManager;
		this.editText = editText;
	}
}
