/*
 * Click handler for the passcode on/off switch in settings. It starts PasscodeActivity through the
 * activity's result launcher, passing the switch's current checked state as an extra, and
 * PasscodeSettingsCallback then updates the switch from the returned result.
 */
package app.passcode;

import android.content.Intent;
import android.view.View;

import com.melterio.settings.passcode.PasscodeActivity;
import com.melterio.settings.passcode.PasscodeSettingsActivity;

import java.util.Objects;

public final class PasscodeEnableListener implements View.OnClickListener {
    public final PasscodeSettingsActivity settingsActivity;

    public PasscodeEnableListener(PasscodeSettingsActivity passcodeSettingsActivity) {
        settingsActivity = passcodeSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        PasscodeSettingsActivity passcodeSettingsActivity = settingsActivity;
        Objects.requireNonNull(passcodeSettingsActivity);
        // The switch is not changed here; it only flips in PasscodeSettingsCallback after
        // RESULT_OK.
        passcodeSettingsActivity.passcodeLauncher.launch(new Intent(passcodeSettingsActivity, PasscodeActivity.class).putExtra("____", passcodeSettingsActivity.passcodeSwitch.isChecked()), null);
    }
}
