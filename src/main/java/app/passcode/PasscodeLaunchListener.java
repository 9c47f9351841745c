/*
 * Click handler that opens PasscodeActivity with a boolean extra set to true, using a plain
 * startActivity call.
 */
package app.passcode;

import android.content.Intent;
import android.view.View;

import com.melterio.settings.passcode.PasscodeActivity;
import com.melterio.settings.passcode.PasscodeSettingsActivity;

import java.util.Objects;

public final class PasscodeLaunchListener implements View.OnClickListener {
    public final PasscodeSettingsActivity settingsActivity;

    public PasscodeLaunchListener(PasscodeSettingsActivity passcodeSettingsActivity) {
        settingsActivity = passcodeSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        PasscodeSettingsActivity passcodeSettingsActivity = settingsActivity;
        Objects.requireNonNull(passcodeSettingsActivity);
        // Unlike PasscodeEnableListener, no result launcher is used, so the outcome of this launch
        // never reaches PasscodeSettingsCallback.
        passcodeSettingsActivity.startActivity(new Intent(passcodeSettingsActivity, PasscodeActivity.class).putExtra("___", true));
    }
}
