/*
 * Writes a location value as a JSON object with address, longitude, latitude and mapImage entries.
 * The base class supplies formControl, which is used to find the value's control and decide
 * whether the stored image path is sent.
 */
package com.solrafen.snappii.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.values.SLocationValue;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class SLocationValueSerializer extends SValueSerializerBase<SLocationValue> {

    public SLocationValueSerializer(UniversalForm control) {
        super(control);
    }

    @Override
    protected void writeValue(JsonWriter out, SLocationValue value) throws IOException {
        // Coordinates are written as strings through String.valueOf, so a latitude of 51.5 becomes
        // "51.5". A null description becomes an empty address.
        JsonWriter writer = out.beginObject()
                .name("address").value(value.getDescription() != null ? value.getDescription() : "")
                .name("longitude").value(String.valueOf(value.getLongitude()))
                .name("latitude").value(String.valueOf(value.getLatitude()));

        writeMapImageIfNeeded(writer, value);

        writer.endObject();
    }

    /**
     * mapImage is always written. It holds the path only when the path is non-blank and the
     * control is a LocationInput with map images enabled; otherwise it is "".
     */
    private void writeMapImageIfNeeded(JsonWriter writer, SLocationValue value) throws IOException {
        String uri = "";
        if (StringUtils.isNotBlank(value.getPath())) {
            Control control = formControl.getControlByControlId(value.getControlId());
            if (control != null && control instanceof LocationInput && ((LocationInput) control).isIncludeMapImage()) {
                uri = value.getPath();
            }
        }
        writer.name("mapImage").value(uri);
    }
}
