/*
 * Click handler for the biometric row in passcode settings: it flips the activity's biometric
 * switch, then stores the switch's new checked state as a boolean preference.
 */
package app.passcode;

import android.view.View;

import com.melterio.settings.passcode.PasscodeSettingsActivity;

public final class BiometricToggleListener implements View.OnClickListener {
    public final PasscodeSettingsActivity settingsActivity;

    public BiometricToggleListener(PasscodeSettingsActivity passcodeSettingsActivity) {
        settingsActivity = passcodeSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        PasscodeSettingsActivity passcodeSettingsActivity = settingsActivity;
        passcodeSettingsActivity.biometricSwitch.setChecked(!passcodeSettingsActivity.biometricSwitch.isChecked());
        // The switch is read after setChecked, so the stored value is the toggled state; for
        // example, unchecked becomes checked and true is written.
        passcodeSettingsActivity.preferences.edit().putBoolean("_______________________-----", passcodeSettingsActivity.biometricSwitch.isChecked()).apply();
    }
}
