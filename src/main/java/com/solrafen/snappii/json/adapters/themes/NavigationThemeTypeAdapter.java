/*
 * Reads a NavigationTheme from a JSON object. Each known key holds a color that the shared Gson
 * decodes into an SColor, and its int value is stored through the matching setter. A JSON null
 * gives null. Unknown keys are logged as warnings and skipped.
 */
package com.solrafen.snappii.json.adapters.themes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.themes.NavigationTheme;
import com.solrafen.snappii.config.themes.common.SColor;

import java.io.IOException;

import timber.log.Timber;

public class NavigationThemeTypeAdapter extends TypeAdapter<NavigationTheme> {

    /**
     * SColor decoding is handed to this instance, so colors parse however this Gson is configured.
     */
    private final Gson gson;

    public NavigationThemeTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, NavigationTheme value) throws IOException {

    }

    @Override
    public NavigationTheme read(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull before returning, otherwise the reader is
        // left on it and the enclosing read fails.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        NavigationTheme val = new NavigationTheme();

        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();

            switch (name) {
                case "dividerColor":
                    // Each case reads its whole value through Gson so the reader moves past it. A
                    // repeated key overwrites the earlier color.
                    val.setDividerColor(gson.<SColor>fromJson(in, SColor.class).getIntColor());
                    break;
                case "selItemBgColor":
                    val.setSelectBackgroundColor(gson.<SColor>fromJson(in, SColor.class).getIntColor());
                    break;
                case "selItemFgColor":
                    val.setSelectForegroundColor(gson.<SColor>fromJson(in, SColor.class).getIntColor());
                    break;
                case "navMenuBgColor":
                    val.setBackgroundColor(gson.<SColor>fromJson(in, SColor.class).getIntColor());
                    break;
                case "navMenuFgColor":
                    val.setForegroundColor(gson.<SColor>fromJson(in, SColor.class).getIntColor());
                    break;
                case "snheaderFgColor":
                    val.setHeaderColor(gson.<SColor>fromJson(in, SColor.class).getIntColor());
                    break;
                default:
                    Timber.w("Unexpected theme property: " + name);
                    // skipValue consumes the unknown value, including any nested object or array,
                    // so the next nextName lines up.
                    in.skipValue();
            }
        }
        in.endObject();

        return val;
    }
}
