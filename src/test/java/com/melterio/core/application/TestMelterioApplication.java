package com.melterio.core.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.RestrictionsManager;
import android.os.Bundle;

import keystore.AndroidKeyStoreProvider;

/**
 * The app as Robolectric starts it in every test: first the two things a device has and Robolectric
 * lacks (an empty managed configuration, and the AndroidKeyStore provider), then the app's own start.
 */
public class TestMelterioApplication extends MelterioApplication {

    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        // each test has its own data folder: FileProvider's static cache of folder roots must go
        testing.PortalRule.forgetFileProviderRoots();
        RestrictionsManager restrictions = (RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE);
        if (restrictions.getApplicationRestrictions() == null) {
            shadowOf(restrictions).setApplicationRestrictions(new Bundle());
        }
        super.onCreate();
    }
}
