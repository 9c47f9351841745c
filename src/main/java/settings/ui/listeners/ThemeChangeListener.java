/*
 * Applies a theme when a theme radio button becomes checked. It maps the button id to a theme name
 * and an AppCompat night mode, saves the name in preferences, applies the mode to the whole app
 * and logs the change.
 */
package settings.ui.listeners;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.melterio.networks.android.R;
import com.melterio.settings.SettingsActivity;

import app.log.LogUtil;

public final class ThemeChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final RadioButton systemRadio;
    public final SettingsActivity activity;

    public ThemeChangeListener(SettingsActivity activity, RadioButton systemButton){
        this.activity = activity;
        this.systemRadio = systemButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A radio change fires for both the newly checked button and the one that was unchecked,
        // so only the call with b true does any work.
        if (b) {
            String theme;
            int appCompatTheme;
            switch (compoundButton.getId()) {
                // Any id other than the system or dark button falls to light, including the light
                // button itself. Putting default first does not change which case matches.
                default:
                    theme = "light";
                    appCompatTheme = AppCompatDelegate.MODE_NIGHT_NO;
                    break;
                case R.id.themeSystemRadio:
                    // If the system option is hidden (GONE), choosing it still resolves to light
                    // rather than following the system setting.
                    if (systemRadio.getVisibility() != View.GONE) {
                        theme = "system";
                        appCompatTheme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                    } else {
                        theme = "light";
                        appCompatTheme = AppCompatDelegate.MODE_NIGHT_NO;
                    }
                    break;
                case R.id.themeDarkRadio:
                    theme = "dark";
                    appCompatTheme = AppCompatDelegate.MODE_NIGHT_YES;
                    break;
            }

            activity.prefs.edit().putString("____________________", theme).apply();
            AppCompatDelegate.setDefaultNightMode(appCompatTheme);
            LogUtil.log(SettingsActivity.TAG, "changed theme to - " + theme);
        }
    }
}
