/*
 * Keypad handler for the passcode screen: each instance holds one key value and the shared row of
 * progress dots. It edits the activity's enteredPasscode buffer and the dot backgrounds in step,
 * then hands the full code to the activity's current state once the last digit is typed.
 */
package app.passcode;

import android.view.View;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeActivity;

public final class PasscodeDigitClickListener implements View.OnClickListener {
    public final PasscodeActivity activity;
    public final int digit;
    /**
     * One dot per passcode position; index i shows whether character i has been entered.
     */
    public final View[] dots;

    public PasscodeDigitClickListener(PasscodeActivity activity, int digit, View[] dots) {
        this.activity = activity;
        this.digit = digit;
        this.dots = dots;
    }

    @Override
    public final void onClick(View view) {
        PasscodeActivity passcodeActivity = activity;
        int length = passcodeActivity.enteredPasscode.length();
        // 10 stands for the delete key
        if (digit == 10) {
            // Delete on an empty buffer does nothing; otherwise the dot at the last filled index
            // is reset before that character is removed.
            if (length > 0) {
                dots[length - 1].setBackgroundResource(R.drawable.passcode_progress_wait);
                passcodeActivity.enteredPasscode.deleteCharAt(length - 1);
            }
        } else if (length < passcodeActivity.passcodeLength) {
            passcodeActivity.failureText.setText(null);
            passcodeActivity.enteredPasscode.append(digit);
            dots[length].setBackgroundResource(R.drawable.passcode_progress_done);
            // length is the count before the append, so with passcodeLength 4 the state is called
            // when the fourth digit arrives, at length 3.
            if (length == passcodeActivity.passcodeLength - 1) {
                passcodeActivity.state.onPasscodeEntered(passcodeActivity.enteredPasscode.toString());
            }
        }
    }
}
