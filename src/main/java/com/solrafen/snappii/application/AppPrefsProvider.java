/*
 * Supplies a loaded app's prefs, which DefaultAppPrefsProvider keeps per app id.
 */
package com.solrafen.snappii.application;

import com.solrafen.snappii.preferences.AppPrefs;

public interface AppPrefsProvider {

    AppPrefs getAppPrefs();
}
