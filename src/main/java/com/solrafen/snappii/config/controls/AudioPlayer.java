/*
 * Holds a sound player's settings: a fixed media URL or a field that holds one, and whether a seek
 * bar shows.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class AudioPlayer extends SnappiiButton {
    private String mediaUrl;
    private String mediaFieldId;
    private boolean showSeekBar;

    public AudioPlayer() {
    }

    public AudioPlayer(SnappiiButton button, JsonObject json) {
        super(button);
        // The seek bar shows only when "showSeekBar" is the number 1. Any other number leaves it
        // off, and a missing key keeps the default false.
        if (json.has("showSeekBar")) {
            showSeekBar = json.get("showSeekBar").getAsInt() == 1;
        }
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaFieldId() {
        return mediaFieldId;
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
    }
}
