/*
 * Address input settings. FormInput parses the common input fields first, then the theme name and
 * placeholder text are read. The linked list control id is set separately through its setter.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A postal address, picked from the saved ones or typed in.
 */
public class AddressInput extends FormInput {
    private String listControlId;
    private String inputThemeName;
    private String placeholder;

    public AddressInput(SnappiiButton button) {
        super(button);
    }

    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        FormInput.parseFromJson(json, this);
        if (json.has("inputThemeName")) {
            inputThemeName = json.get("inputThemeName").getAsString();
        }
        // The JSON key is "placeHolder" with a capital H. Both keys are optional, and each field
        // stays null when its key is absent.
        if (json.has("placeHolder")) {
            placeholder = json.get("placeHolder").getAsString();
        }
    }

    public String getInputThemeName() {
        return inputThemeName;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getListControlId() {
        return listControlId;
    }

    public void setListControlId(String listControlId) {
        this.listControlId = listControlId;
    }
}
