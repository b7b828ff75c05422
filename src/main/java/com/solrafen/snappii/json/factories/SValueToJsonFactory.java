/*
 * Gson calls create for each type. For SValue types it picks a serializer by the first matching
 * class check; other types get null, so Gson uses its own adapters. Forms and tables write their
 * nested values through writeAny, which asks Gson again by each value's runtime class, so nesting
 * at any depth comes back to this factory when it is registered in that Gson. Every serializer
 * carries the one UniversalForm this factory was built with.
 */
package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.json.adapters.values.SCodeValueSerializer;
import com.solrafen.snappii.json.adapters.values.SLocationValueSerializer;
import com.solrafen.snappii.json.adapters.values.SPhotoSetValueSerializer;
import com.solrafen.snappii.json.adapters.values.SValueSerializer;
import com.solrafen.snappii.json.adapters.values.SValueSerializerBase;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;

/**
 * Writes a form's values as a submit sends them: a form is an array of {"controlId", "value"}, a
 * table {"values": [{"row": form}]}, a location, a photo set and a scanned code objects of their
 * own, and every other value its text.
 */
public class SValueToJsonFactory implements TypeAdapterFactory {
    private final UniversalForm formControl;

    public SValueToJsonFactory(UniversalForm formControl) {
        this.formControl = formControl;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!SValue.class.isAssignableFrom(rawType)) {
            return null;
        }
        TypeAdapter<?> adapter;
        // The checks run in this order and stop at the first match, so a class assignable to two
        // of these types takes the earlier serializer; moving a branch can change the output for
        // such classes.
        if (SFormValue.class.isAssignableFrom(rawType)) {
            adapter = new FormValueSerializer(gson, formControl);
        } else if (STableValueBase.class.isAssignableFrom(rawType)) {
            adapter = new TableValueSerializer(gson, formControl);
        } else if (SLocationValue.class.isAssignableFrom(rawType)) {
            adapter = new SLocationValueSerializer(formControl);
        } else if (SPhotoSetValue.class.isAssignableFrom(rawType)) {
            adapter = new SPhotoSetValueSerializer(formControl);
        } else if (SCodeValue.class.isAssignableFrom(rawType)) {
            adapter = new SCodeValueSerializer(formControl);
        } else {
            // Any other SValue, including SValue itself, falls through to the plain serializer.
            adapter = new SValueSerializer(formControl);
        }
        return (TypeAdapter<T>) adapter;
    }

    /**
     * Uses the value's runtime class rather than the declared SValue, so a location inside a form,
     * for example, is written as a location object and not as text.
     */
    @SuppressWarnings("unchecked")
    private static void writeAny(Gson gson, JsonWriter out, SValue value) throws IOException {
        ((TypeAdapter<SValue>) gson.getAdapter(value.getClass())).write(out, value);
    }

    private static class FormValueSerializer extends SValueSerializerBase<SFormValue> {
        private final Gson gson;

        FormValueSerializer(Gson gson, UniversalForm formControl) {
            super(formControl);
            this.gson = gson;
        }

        @Override
        protected void writeValue(JsonWriter out, SFormValue form) throws IOException {
            out.beginArray();
            for (SValue value : form.getValues()) {
                // Each entry is an object like {"controlId": "name", "value": ...}. The part after
                // "value" is whatever that value's own serializer writes, such as a nested array
                // for a value that is itself a form.
                out.beginObject().name("controlId").value(value.getControlId()).name("value");
                writeAny(gson, out, value);
                out.endObject();
            }
            out.endArray();
        }
    }

    private static class TableValueSerializer extends SValueSerializerBase<STableValueBase> {
        private final Gson gson;

        TableValueSerializer(Gson gson, UniversalForm formControl) {
            super(formControl);
            this.gson = gson;
        }

        @Override
        protected void writeValue(JsonWriter out, STableValueBase table) throws IOException {
            out.beginObject().name("values").beginArray();
            // A table with two rows writes {"values": [{"row": [...]}, {"row": [...]}]}, each row
            // written as a form through writeAny; a table with no rows writes {"values": []}.
            for (SFormValue row : table.getRows()) {
                out.beginObject().name("row");
                writeAny(gson, out, row);
                out.endObject();
            }
            out.endArray().endObject();
        }
    }
}
