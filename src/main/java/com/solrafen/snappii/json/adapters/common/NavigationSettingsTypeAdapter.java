/*
 * Reads the navigation settings object from JSON into a new NavigationSettings, setting values
 * from three known keys; a JSON null gives null instead of an object.
 */
package com.solrafen.snappii.json.adapters.common;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.NavigationSettings;

import java.io.IOException;

public class NavigationSettingsTypeAdapter extends TypeAdapter<NavigationSettings> {
    @Override
    public void write(JsonWriter out, NavigationSettings value) throws IOException {
    }

    @Override
    public NavigationSettings read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        NavigationSettings navigationSettings = new NavigationSettings();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "navigationType": {
                    // Collapses the integer to two values: 0 stays 0 and any other number, such as
                    // 2 or -1, becomes 1.
                    navigationSettings.setNavigationType(in.nextInt() == 0 ? 0 : 1);
                    break;
                }
                case "showSideNavigationUserInfo": {
                    // A literal true and the string "true" both work; any other text gives false.
                    navigationSettings.setShowUserInfo(in.peek() == JsonToken.BOOLEAN ? in.nextBoolean() : Boolean.parseBoolean(in.nextString()));
                    break;
                }
                case "sideNavigationHeaderBG": {
                    navigationSettings.setHeaderImageUrl(in.nextString());
                    break;
                }
                default: {
                    // Unknown keys are consumed whole, nested objects included, so the loop stays
                    // aligned on the next name.
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return navigationSettings;
    }
}
