package com.solrafen.snappii.application.configloader;

import android.content.SharedPreferences;

/**
 * A config cache kept in shared preferences.
 */
public class SettingsConfigCache implements ConfigCache {

    /**
     * The caller picks the preferences file, one per app and user.
     */
    private final SharedPreferences preferences;

    public SettingsConfigCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
