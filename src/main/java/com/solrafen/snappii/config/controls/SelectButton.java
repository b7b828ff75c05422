/*
 * Reads a target control id and a set of control ids from the button's JSON, after the base class
 * takes the given button.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Picks the current record for the control that opened the list.
 */
public class SelectButton extends SnappiiButton {
    private String targetControlId;
    /**
     * A LinkedHashSet keeps first-seen order and drops repeats: ["a","b","a"] gives a, b.
     */
    private final Set<String> selectControls = new LinkedHashSet<>();

    public SelectButton() {
    }

    public SelectButton(SnappiiButton button, JsonObject json) {
        super(button);
        // Either key may be absent; targetControlId then stays null and the set stays empty.
        if (json.has("targetControlId")) {
            targetControlId = json.get("targetControlId").getAsString();
        }
        if (json.has("selectControls")) {
            for (JsonElement controlId : json.getAsJsonArray("selectControls")) {
                selectControls.add(controlId.getAsString());
            }
        }
    }

    public Set<String> getSelectControls() {
        return selectControls;
    }
}
