package app.theme;

import androidx.appcompat.app.AppCompatDelegate;

/** The app's light, dark or system theme. */
public final class ThemeUtil {

    private ThemeUtil() {}

    /** mode: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM (-1), MODE_NIGHT_NO (1) or MODE_NIGHT_YES (2) */
    public static void setNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
