package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.FavoritesUtils;

/**
 * Keeps the current record among the favorites. "favoritesMode" "copy" stores a copy of the
 * record, anything else a reference to it; the remove image and title show once it is there.
 */
public class AddToFavoritesButton extends SnappiiButton {
    private int dataSourceId;
    private FavoritesUtils.FavoritesMode favoritesMode = FavoritesUtils.FavoritesMode.REFERENCE;
    private String removeImageUrl;
    private String removeTitle;

    public AddToFavoritesButton() {
    }

    public AddToFavoritesButton(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        if (json.has("dataSourceId")) {
            dataSourceId = json.get("dataSourceId").getAsInt();
        }
        if (json.has("favoritesMode") && "copy".equalsIgnoreCase(json.get("favoritesMode").getAsString())) {
            favoritesMode = FavoritesUtils.FavoritesMode.COPY;
        }
        if (json.has("removeImageUrl")) {
            removeImageUrl = json.get("removeImageUrl").getAsString();
        }
        if (json.has("removeTitle")) {
            removeTitle = json.get("removeTitle").getAsString();
        }
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public FavoritesUtils.FavoritesMode getFavoritesMode() {
        return favoritesMode;
    }

    public String getRemoveImageUrl() {
        return removeImageUrl;
    }

    public String getRemoveTitle() {
        return removeTitle;
    }
}
