package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Whether an ad banner shows with a control ("showAds" 1) and where ("adsPosition": "top" or
 * "bottom").
 */
public class AdSettings {
    private boolean showAds;
    private String position = "bottom";

    public static AdSettings parse(JsonObject control) {
        AdSettings settings = new AdSettings();
        if (control.has("showAds")) {
            settings.showAds = control.get("showAds").getAsInt() == 1;
        }
        if (control.has("adsPosition")) {
            settings.position = control.get("adsPosition").getAsString();
        }
        return settings;
    }
}
