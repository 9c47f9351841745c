/*
 * Moves the soft keyboard with focus changes. It first hides any keyboard attached to the focused
 * view's window with no flags. It then either requests the keyboard implicitly for the search
 * input when focus is gained, or asks to hide it with HIDE_IMPLICIT_ONLY when focus is lost.
 */
package app.collaboration;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FocusKeyboardListener implements View.OnFocusChangeListener {

        public final UserSearchFragment fragment;

        public FocusKeyboardListener(UserSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onFocusChange(View view, boolean gainFocus) {
            UserSearchFragment fragment = this.fragment;
            Context ctx = fragment.activity;
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (gainFocus)
                inputMethodManager.showSoftInput(fragment.searchInput, InputMethodManager.SHOW_IMPLICIT);
            else
                inputMethodManager.hideSoftInputFromWindow(fragment.searchInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
}
