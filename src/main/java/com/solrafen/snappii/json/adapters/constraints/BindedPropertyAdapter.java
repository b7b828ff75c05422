/*
 * Converts Constraint.BindedProperty to and from a JSON string; JSON null stands for a null
 * property both ways.
 */
package com.solrafen.snappii.json.adapters.constraints;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.ui.view.Constraint;

import java.io.IOException;

/**
 * Reads a constraint's BindedProperty by its name ("top", "width", ...) in any letter case.
 */
public class BindedPropertyAdapter extends TypeAdapter<Constraint.BindedProperty> {

    @Override
    public void write(JsonWriter out, Constraint.BindedProperty value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Writes the text from getStringValue, so the output depends on that method and not on
            // the enum constant's name.
            out.value(value.getStringValue());
        }
    }

    @Override
    public Constraint.BindedProperty read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // The null token must be consumed so that the reader moves past it to the next value.
            in.nextNull();
            return null;
        }
        return Constraint.BindedProperty.getEnum(in.nextString());
    }
}
