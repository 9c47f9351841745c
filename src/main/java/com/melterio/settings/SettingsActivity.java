/*
 * Drives the main settings screen: it fills in account details, storage quota and app version, and
 * restores the saved theme choice. It also exposes click handlers that send logs, confirm
 * sign-out, and open the offline-access, passcode and user-agreement screens. All three theme
 * radios share one ThemeChangeListener, and a night-mode change recreates the activity with a
 * fade. onStart refreshes the passcode on/off label each time the screen comes forward.
 */
package com.melterio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeSettingsActivity;

import app.prefs.AppStorage;
import app.prefs.FilePrefs;

import app.util.ShareUtils;

import app.async.AsyncHelper;

import settings.ui.listeners.LogoutConfirmListener;
import settings.ui.listeners.LogsFileProvider;
import settings.ui.listeners.ShareLogsCallback;
import settings.ui.listeners.ThemeChangeListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import app.BaseActivity;
public class SettingsActivity extends BaseActivity {

    public static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Holds the night bits of the configuration's uiMode, captured at the end of onCreate; because
     * it is static, the value outlives this instance.
     */
    public static int uiNightMode;
    public TextView passcodeModeView;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = FilePrefs.instance;
        setSupportActionBar(findViewById(R.id.toolBar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)findViewById(R.id.settingsUserName)).setText(ShareUtils.displayName);
        ((TextView)findViewById(R.id.settingsEmail)).setText(ShareUtils.email);
        ((TextView)findViewById(R.id.settingsServerAddress)).setText(prefs.getString("-----_", null));
        TextView quotaView = findViewById(R.id.settingsStorageInfo);
        // The quota row appears only when a positive quota has been calculated; at zero or below,
        // both its title and its value are hidden.
        if(ShareUtils.calculatedQuota > 0){
            quotaView.setText(ShareUtils.getStorageQuotaText(this));
        }else{
            findViewById(R.id.settingsStorageInfoTitle).setVisibility(View.GONE);
            quotaView.setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.settingsAppVersion)).setText("7.2.16");
        passcodeModeView = findViewById(R.id.settingsSecurityPasscodeMode);
        RadioButton lightRadio = findViewById(R.id.themeLightRadio);
        RadioButton systemRadio = findViewById(R.id.themeSystemRadio);
        RadioButton darkRadio = findViewById(R.id.themeDarkRadio);
        // An absent preference counts as "system"; any value other than "system" or "dark" is
        // treated as light.
        String themePref = prefs.getString("____________________", "system");
        switch (themePref) {
            case "system":
                // If the layout hides the system option, "system" falls back to light and forces
                // day mode, so the checked radio is one the user can see.
                if(systemRadio.getVisibility() == View.GONE){
                    lightRadio.setChecked(true);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }else{
                    systemRadio.setChecked(true);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;
            case "dark":
                darkRadio.setChecked(true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                lightRadio.setChecked(true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // The listener is attached only after the saved choice has been checked above, so
        // restoring that choice does not trigger it.
        ThemeChangeListener listener = new ThemeChangeListener(this, systemRadio);
        systemRadio.setOnCheckedChangeListener(listener);
        lightRadio.setOnCheckedChangeListener(listener);
        darkRadio.setOnCheckedChangeListener(listener);
        // Masking keeps only the night bits, for example UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO.
        uiNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        findViewById(R.id.signOutBtn).setClipToOutline(true);
    }

    public void sendLogs(View v) {
        // An empty listing for this cache entry means there is nothing to send, so a plain alert
        // is shown. Otherwise LogsFileProvider runs through AsyncHelper and its result is passed
        // to ShareLogsCallback.
        if(AppStorage.cache.listEntries("_______").length == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Not enough logs");
            alert.setMessage("please gather some logs before trying to send, just almost any action produce anonymous logs.");
            alert.show();
        } else {
            AsyncHelper.execute(new LogsFileProvider(this)).then(new ShareLogsCallback(this), null);
        }
    }

    public void signOut(View view) {
        AlertDialog.Builder signOutConfirmation = new AlertDialog.Builder(this);
        signOutConfirmation.setTitle(R.string.settingsSignout);
        signOutConfirmation.setMessage(getString(R.string.signOutMessage, getString(R.string.app_name)));
        // Only the neutral Yes button runs LogoutConfirmListener; Cancel has no listener, so it
        // just closes the dialog.
        signOutConfirmation.setNeutralButton(R.string.yes, new LogoutConfirmListener(this));
        signOutConfirmation.setNegativeButton(R.string.cancel, null);
        signOutConfirmation.show();
    }

    public void goToOfflineAccess(View view) {
        Intent intent = new Intent(this, OfflineAccessActivity.class);
        startActivity(intent);
    }

    public void goToPasscode(View view) {
        Intent intent = new Intent(this, PasscodeSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item returns true, so menu selections never reach default handling, and only the
        // up arrow does anything.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so after returning from the passcode screen the label shows the
        // current setting.
        boolean passcodeEnabled = prefs.getBoolean("-_____", false);
        passcodeModeView.setText(passcodeEnabled ? R.string.on : R.string.off);
    }

    public void showAgreement(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    // called when the night mode changes: rebuild the screen with a fade
    @Override
    public void onNightModeChanged(int mode) {
        // Without a window there is nothing to animate or rebuild. The fade style is set before
        // recreate so that the rebuild uses it.
        if(getWindow() != null) {
            this.getWindow().setWindowAnimations(R.style.windowAnimationFadeInOut);
            this.recreate();
        }
    }
}
