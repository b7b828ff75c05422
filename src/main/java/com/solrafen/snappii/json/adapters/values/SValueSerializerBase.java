package com.solrafen.snappii.json.adapters.values;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;

/**
 * Writes the value of one input of a form as a submit sends it; the form tells what kind of
 * input the value belongs to. Values are only written, never read back.
 */
public abstract class SValueSerializerBase<T extends SValue> extends TypeAdapter<T> {
    /**
     * The same form applies to every value this adapter writes.
     */
    protected final UniversalForm formControl;

    public SValueSerializerBase(UniversalForm formControl) {
        this.formControl = formControl;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // Null is handled here, so writeValue never gets null.
        if (value == null) {
            out.nullValue();
        } else {
            writeValue(out, value);
        }
    }

    @Override
    public T read(JsonReader in) {
        // A Gson built with these adapters can write form values but cannot parse them.
        throw new UnsupportedOperationException("Form values are only written");
    }

    protected abstract void writeValue(JsonWriter out, T value) throws IOException;
}
