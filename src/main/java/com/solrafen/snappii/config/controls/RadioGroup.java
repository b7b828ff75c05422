package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * The field that the checked radio input of the group fills.
 */
public class RadioGroup extends FormInput {

    public RadioGroup(SnappiiButton button, JsonObject json, Config config) {
        // The group's settings come only from the copied SnappiiButton.
        super(button);
    }
}
