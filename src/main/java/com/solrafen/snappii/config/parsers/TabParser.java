package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;

/**
 * A tab is written as the control it opens, its type ending in "Tab" where a button's ends in
 * "Button" ("UniversalFormTab", "CustomTab", "AdvancedListTab", ...).
 */
public class TabParser {

    public static Control jsonToTab(JsonObject tab, Gson gson, Config config) {
        String type = tab.get("controlType").getAsString();
        // A type not ending in "Tab" is parsed as it stands.
        if (!type.endsWith("Tab")) {
            return ControlParser.parse(tab, gson, config);
        }
        // This is a copy, so the caller's JSON keeps its "Tab" type. For example, "CustomTab" is
        // parsed as "CustomButton".
        JsonObject control = tab.deepCopy();
        control.addProperty("controlType", type.substring(0, type.length() - "Tab".length()) + "Button");
        return ControlParser.parse(control, gson, config);
    }
}
