package com.solrafen.snappii.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.SnappiiApplication;

/**
 * The app's shared preferences by name.
 */
public final class PreferenceManager {

    private PreferenceManager() {
    }

    public static SharedPreferences getSharedPreferences(String name) {
        // MODE_PRIVATE: only this app can read the file.
        return SnappiiApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The settings of one app and user; the key is "appId_userId". */
    public static SharedPreferences getConfigStoragePreferences(String key) {
        // E.g. key "12_34" opens the preferences named "config_12_34".
        return getSharedPreferences("config_" + key);
    }
}
