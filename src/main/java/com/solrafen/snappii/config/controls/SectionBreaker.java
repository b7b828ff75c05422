package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Starts a new section of a form; "text" is its heading.
 */
public class SectionBreaker extends SnappiiButton {
    private String text;

    public SectionBreaker(SnappiiButton button) {
        super(button);
    }

    public void parseFromJson(JsonObject json) {
        // The key is optional: without "text" the heading keeps its earlier value, which is null
        // at first.
        if (json.has("text")) {
            text = json.get("text").getAsString();
        }
    }
}
