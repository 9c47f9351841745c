/*
 * Hands the text typed into the field to the listener's onPassphraseEntered when the dialog button
 * is clicked.
 */
package app;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Will notify the handler that the passphrase was
 * entered inside the input.
 */
public final class TextInputConfirmListener implements DialogInterface.OnClickListener {
    public final TextInputEditText input;
    public final BaseActivity.PassphraseListener callback;

    public TextInputConfirmListener(BaseActivity.PassphraseListener callback, TextInputEditText input) {
        this.callback = callback;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, not at construction, so it holds what was typed last; an
        // empty field gives an empty string.
        callback.onPassphraseEntered(input.getText().toString());
    }
}
