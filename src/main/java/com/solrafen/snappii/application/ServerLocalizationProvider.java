/*
 * Fetches localized strings for the module's app id from the server through the module's request
 * client, then serves lookups from the returned map.
 */
package com.solrafen.snappii.application;

import com.solrafen.snappii.network.NewSnappiiRequestor;

import java.io.IOException;
import java.util.Map;

public class ServerLocalizationProvider extends LocalizationProvider {
    private SnappiiAppModule appModule;

    private Map<String, String> localizedStrings;

    public ServerLocalizationProvider(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public String get(String key) {
        // Returns null for every key before load runs or after a failed load, and for any key
        // missing from the map.
        return localizedStrings != null ? localizedStrings.get(key) : null;
    }

    @Override
    public void load() {
        localizedStrings = loadInternal();
    }

    protected Map<String, String> loadInternal() {
        NewSnappiiRequestor requestor = appModule.getRequestor();
        try {
            // An IOException is printed and null is returned, so the load does not fail and every
            // later lookup yields null.
            return requestor.getLocalizableStrings(appModule.getAppId(), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
