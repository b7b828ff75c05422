package com.solrafen.snappii.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.values.SCodeValue;

import java.io.IOException;

/**
 * Writes a scanned code as an object: its text ("code") and the link or path of the code's
 * picture ("image"), "" for what it lacks.
 */
public class SCodeValueSerializer extends SValueSerializerBase<SCodeValue> {

    public SCodeValueSerializer(UniversalForm control) {
        super(control);
    }

    @Override
    protected void writeValue(JsonWriter out, SCodeValue value) throws IOException {
        // For example, code "A12" without a picture gives {"code":"A12","image":""}.
        out.beginObject()
                .name("code").value(value.getTextValue())
                .name("image").value(value.getPath() != null ? value.getPath() : "")
                .endObject();
    }
}
