package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * How the app moves between tabs: tab bar (0) or side navigation (1), and what the side
 * navigation's header shows. Read from the root of the definition by NavigationSettingsTypeAdapter.
 */
public class NavigationSettings {
    private int navigationType;
    private boolean showUserInfo;
    private String headerImageUrl;

    public static NavigationSettings fromJson(JsonObject root, Gson gson) {
        return gson.fromJson(root, NavigationSettings.class);
    }

    public int getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(int navigationType) {
        this.navigationType = navigationType;
    }

    public void setShowUserInfo(boolean showUserInfo) {
        this.showUserInfo = showUserInfo;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }
}
