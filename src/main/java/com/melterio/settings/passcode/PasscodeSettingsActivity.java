/*
 * Settings screen for the passcode lock, with rows to turn it on, change it and toggle biometric
 * unlock. onCreate reads the enabled flag that PasscodeActivity writes, wires the rows to
 * listeners, and registers passcodeLauncher with PasscodeSettingsCallback to receive results.
 * onStart works out the biometric row again each time the screen becomes visible, so it follows
 * the current passcode switch and the device's enrollment.
 */
package com.melterio.settings.passcode;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melterio.networks.android.R;

import app.BaseActivity;
import app.passcode.PasscodeEnableListener;
import app.passcode.PasscodeLaunchListener;
import app.passcode.PasscodeSettingsCallback;
import app.passcode.BiometricToggleListener;
import app.prefs.FilePrefs;

import androidx.biometric.BiometricManager;
public class PasscodeSettingsActivity extends BaseActivity {

	public Switch passcodeSwitch;
	public View changePasscodeView;
	public TextView biometricDesc;
	public Switch biometricSwitch;
	public View biometricLayout;
	/**
	 * This is registered in onCreate because registerForActivityResult must be called before the
	 * activity reaches the started state.
	 */
	public ActivityResultLauncher<Intent> passcodeLauncher;
	public SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_settings);
		preferences = FilePrefs.instance;

		setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		passcodeSwitch = (Switch) findViewById(R.id.passcodeSwitch);
		changePasscodeView = findViewById(R.id.changePasscodeTxt);
		biometricDesc = findViewById(R.id.setBiometricDesc);
		biometricSwitch = findViewById(R.id.biometricSwitch);
		biometricLayout = findViewById(R.id.setBiometricLayout);
		final boolean passcodeSet = preferences.getBoolean("-_____", false);
		passcodeSwitch.setChecked(passcodeSet);
		// The change option stays dimmed and disabled until a passcode is enabled.
		setControlEnabled(changePasscodeView, passcodeSet);

		passcodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new PasscodeSettingsCallback(this));

		View passcodeView = findViewById(R.id.setPasscodeLayout);
		RestrictionsManager restrictionsManager = (RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE);
		// When the "enforcePasscode" managed restriction is set, the enable row is dimmed and gets
		// no click listener, so the passcode can't be turned off here.
		if (restrictionsManager.getApplicationRestrictions().getBoolean("enforcePasscode")) {
			setControlEnabled(passcodeView, false);
		} else {
			passcodeView.setOnClickListener(new PasscodeEnableListener(this));
		}

		// Uses the same key and default of 4 as PasscodeActivity, so the summary shows the length
		// the pad will use.
		int passcodeLength = preferences.getInt("___________________________-", 4);
		((TextView) findViewById(R.id.setPasscodeDesc)).setText(
				getString(R.string.settingsRequirePasscodeSummary, passcodeLength));

		changePasscodeView.setOnClickListener(new PasscodeLaunchListener(this));

	}

	@Override
	public void onStart() {
		super.onStart();

		BiometricManager biometricManager = BiometricManager.from(this);
		int biometricSupport = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
		// biometrics are offered only when supported and the passcode is enabled
		boolean biometricAvailable = (biometricSupport == BiometricManager.BIOMETRIC_SUCCESS) && passcodeSwitch.isChecked();
		biometricSwitch.setEnabled(biometricAvailable);
		// The switch shows as on only when biometrics are available and the stored preference,
		// which defaults to true, is still set.
		biometricSwitch.setChecked(biometricAvailable && preferences.getBoolean("_______________________-----", true));
		setControlEnabled(biometricLayout, biometricAvailable);

		// With no biometrics enrolled the row explains this in the error colour and gets no toggle
		// listener.
		if (biometricSupport == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
			biometricDesc.setText(R.string.biometricNoneEnrolled);
			biometricDesc.setTextColor(getColor(resolveThemeAttribute(R.attr.errorColor)));
		} else {
			biometricDesc.setText(R.string.biometricDesc);
			biometricDesc.setTextColor(getColor(resolveThemeAttribute(R.attr.secondaryTextColor)));
			biometricLayout.setOnClickListener(new BiometricToggleListener(this));
		}
	}

	public final void setControlEnabled(View v, boolean enabled) {
		v.setEnabled(enabled);
		// Disabled controls are dimmed to half alpha instead of being hidden.
		v.setAlpha(enabled ? 1.0f : 0.5f);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like the back key, and super is still called for every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
