/*
 * Adds the keys shared by form inputs (required flag, parameter name and auto-fill) on top of the
 * base control keys. A subclass such as MultiplePhotoInputTypeAdapter checks its own keys first
 * and falls back to this one.
 */
package com.solrafen.snappii.json.adapters.controls;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solrafen.snappii.config.controls.FormInput;

import java.io.IOException;

abstract class FormInputTypeAdapter<CONTROL extends FormInput> extends BaseControlTypeAdapter<CONTROL> {
    private static final String NAME_REQUIRED = "required";
    private static final String NAME_PARAMETER_NAME = "parameterName";
    private static final String NAME_ENABLE_AUTO_FILL = "enableAutoFill";

    FormInputTypeAdapter(Gson gson) {
        super(gson);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean readControl(String name, JsonReader in, CONTROL control) throws IOException {
        switch (name) {
            case NAME_REQUIRED: {
                control.setRequired(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
            case NAME_PARAMETER_NAME: {
                control.setParameterName(in.nextString());
                return true;
            }
            case NAME_ENABLE_AUTO_FILL: {
                control.setEnableAutoFill(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
        }
        // Returning false sends the value back to the base adapter, which skips it.
        return false;
    }
}
