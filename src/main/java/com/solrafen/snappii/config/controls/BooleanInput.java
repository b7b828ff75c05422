/*
 * Holds the stored values and display labels of an on/off input. The two-argument constructor
 * reads them from the control's JSON definition.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * An on/off input.
 */
public class BooleanInput extends FormInput {
    /**
     * The defaults "1" and "0" apply when the JSON lacks a key. For example, a definition with
     * only "yesValue":"Y" stores "Y" for on and "0" for off.
     */
    private String yesValue = "1";
    private String noValue = "0";
    /**
     * The labels have no default and stay null unless the JSON or a setter gives them.
     */
    private String yesLabel;
    private String noLabel;

    public BooleanInput() {
    }

    /**
     * "yesValue"/"noValue" are what the field stores for on and off.
     */
    public BooleanInput(SnappiiButton button, JsonObject json) {
        super(button);
        // Each key is read only when present, so an absent key never overwrites a default.
        if (json.has("yesValue")) {
            yesValue = json.get("yesValue").getAsString();
        }
        if (json.has("noValue")) {
            noValue = json.get("noValue").getAsString();
        }
        if (json.has("yesLabel")) {
            yesLabel = json.get("yesLabel").getAsString();
        }
        if (json.has("noLabel")) {
            noLabel = json.get("noLabel").getAsString();
        }
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    public String getNoValue() {
        return noValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    public void setYesLabel(String yesLabel) {
        this.yesLabel = yesLabel;
    }

    public void setNoLabel(String noLabel) {
        this.noLabel = noLabel;
    }
}
