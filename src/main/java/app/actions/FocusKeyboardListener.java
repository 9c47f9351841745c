package app.actions;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard when the field gains focus and hides it when focus is lost.
 */
public final class FocusKeyboardListener implements View.OnFocusChangeListener {

	public final InputMethodManager inputMethodManager;
	public final EditText editText;

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		final InputMethodManager imm = inputMethodManager;
		final EditText edit = editText;

		if (hasFocus) {
			// Flag 1 is SHOW_IMPLICIT here and HIDE_IMPLICIT_ONLY for the hide call.
			imm.showSoftInput(edit, 1);
		} else {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 1);
		}
	}

	public FocusKeyboardListener(InputMethodManager inputMethodManager, EditText editText) {
		this.inputMethodManager = inputMethodManager;
		this.editText = editText;
	}
}
