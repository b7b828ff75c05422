package com.solrafen.snappii.json.adapters.primitives;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the server's booleans in any of their forms: true/false, 1/0, "true"/"false", "1"/"0".
 * A JSON null reads as false.
 */
public class BooleanAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        // JsonWriter writes a null Boolean as JSON null, so writing does not mirror reading, where
        // null becomes false.
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // nextInt takes only whole numbers, so any non-zero whole number, such as 2 or -1,
                // reads as true.
                return in.nextInt() != 0;
            case STRING:
                String text = in.nextString().trim();
                // Surrounding spaces are ignored and "TRUE" counts as true, but any other text,
                // such as "yes" or "2", reads as false.
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            case NULL:
                in.nextNull();
                return false;
            default:
                throw new IOException("Expected a boolean but was " + token);
        }
    }
}
