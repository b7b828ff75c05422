/*
 * Writes a photo set as a JSON array with one object per photo, holding its url and thumbnail; a
 * null url or thumbnail is written as "".
 */
package com.solrafen.snappii.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.values.SPhotoSetValue;

import java.io.IOException;

public class SPhotoSetValueSerializer extends SValueSerializerBase<SPhotoSetValue> {

    public SPhotoSetValueSerializer(UniversalForm control) {
        super(control);
    }

    @Override
    protected void writeValue(JsonWriter out, SPhotoSetValue value) throws IOException {
        // An empty photo list produces [].
        out.beginArray();
        for (SPhotoSetValue.PhotoItem item : value.getData()) {
            out.beginObject()
                    .name("url").value(item.getUrl() != null ? item.getUrl() : "")
                    .name("thumbnail").value(item.getThumbnail() != null ? item.getThumbnail() : "")
                    .endObject();
        }

        out.endArray();
    }
}
