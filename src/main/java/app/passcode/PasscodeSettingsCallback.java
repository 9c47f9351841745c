/*
 * Handles the result of the PasscodeActivity launch made by PasscodeEnableListener, treating
 * RESULT_OK as confirmation to flip the passcode switch. Turning it on enables the change-passcode
 * control. Turning it off disables that control and removes the stored hash key along with
 * clearing a flag in preferences.
 */
package app.passcode;

import android.app.Activity;

import com.melterio.settings.passcode.PasscodeSettingsActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
public final class PasscodeSettingsCallback implements ActivityResultCallback<ActivityResult> {
    public final PasscodeSettingsActivity settingsActivity;

    public PasscodeSettingsCallback(PasscodeSettingsActivity passcodeSettingsActivity) {
        settingsActivity = passcodeSettingsActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult launchResult) {
        PasscodeSettingsActivity passcodeSettingsActivity = settingsActivity;
        // Any result other than RESULT_OK, such as a cancelled screen, falls through both branches
        // and leaves the switch and preferences as they were.
        if (!passcodeSettingsActivity.passcodeSwitch.isChecked() && launchResult.getResultCode() == Activity.RESULT_OK) {
            passcodeSettingsActivity.passcodeSwitch.setChecked(true);
            passcodeSettingsActivity.setControlEnabled(passcodeSettingsActivity.changePasscodeView, true);
        } else if (passcodeSettingsActivity.passcodeSwitch.isChecked() && launchResult.getResultCode() == Activity.RESULT_OK) {
            passcodeSettingsActivity.passcodeSwitch.setChecked(false);
            passcodeSettingsActivity.setControlEnabled(passcodeSettingsActivity.changePasscodeView, false);
            // The removed key is the one PasscodeVerifyTask compares against and writes the
            // passcode hash under.
            passcodeSettingsActivity.preferences.edit().remove("______________").putBoolean("-_____", false).apply();
        }
    }
}
