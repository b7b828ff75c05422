/*
 * Reads the page and control lists of a JSON object into a button or into page objects. A present
 * "pages" array always wins over "controls", so a container's own "controls" are ignored once it
 * has pages. Every control list goes through parseControls, which hands each element to
 * ControlParser.parse in array order. parseSnappiiPage lets the caller's page parser build each
 * page from its JSON and its already parsed controls.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.SnappiiPageExtendedParser;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pages of a form or container: "pages" [{"title", "controls"}], or one page of
 * "controls".
 */
public class PagesParser {

    /**
     * With neither key present, the button is left untouched and keeps whatever pages or controls
     * it had.
     */
    public static void parse(SnappiiButton button, JsonObject json, Gson gson, Config config) {
        if (json.has("pages")) {
            List<SnappiiPage> pages = new ArrayList<>();
            for (JsonElement pageElement : json.getAsJsonArray("pages")) {
                JsonObject page = pageElement.getAsJsonObject();
                // A page without "title" gets an empty title, never null.
                String title = page.has("title") ? page.get("title").getAsString() : "";
                pages.add(new SnappiiPage(title, parseControls(page, gson, config)));
            }
            button.setPages(pages);
        } else if (json.has("controls")) {
            button.setControls(parseControls(json, gson, config));
        }
    }

    /**
     * Returns an empty list, not null, when "controls" is absent; each element must be a JSON
     * object or getAsJsonObject throws.
     */
    public static List<Control> parseControls(JsonObject json, Gson gson, Config config) {
        List<Control> controls = new ArrayList<>();
        if (json.has("controls")) {
            for (JsonElement control : json.getAsJsonArray("controls")) {
                controls.add(ControlParser.parse(control.getAsJsonObject(), gson, config));
            }
        }
        return controls;
    }

    public static List<SnappiiPage> parseSnappiiPage(SnappiiPageExtendedParser pageParser, JsonObject json, Gson gson, Config config) {
        List<SnappiiPage> pages = new ArrayList<>();
        if (json.has("pages")) {
            for (JsonElement pageElement : json.getAsJsonArray("pages")) {
                JsonObject page = pageElement.getAsJsonObject();
                // Controls are parsed before the page parser runs, so it receives them ready-made.
                pages.add(pageParser.parse(page, parseControls(page, gson, config)));
            }
        }
        return pages;
    }
}
