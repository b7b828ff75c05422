package com.solrafen.snappii.application;

import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.preferences.PreferenceManager;

/**
 * Prefs kept per app, in the preferences named after the app's id.
 */
public class DefaultAppPrefsProvider implements AppPrefsProvider {

    private final AppPrefs appPrefs;

    public DefaultAppPrefsProvider(SnappiiAppModule appModule) {
        // Named after the app id: app 42 uses "app_42", so each app's prefs stay apart.
        appPrefs = new AppPrefs(PreferenceManager.getSharedPreferences("app_" + appModule.getAppId()));
    }

    @Override
    public AppPrefs getAppPrefs() {
        return appPrefs;
    }
}
