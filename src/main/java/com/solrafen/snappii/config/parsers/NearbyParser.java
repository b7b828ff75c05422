package com.solrafen.snappii.config.parsers;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SLocationValue;

/**
 * The map a map button opens. The map takes the button's id; the button, its wrapper, gets a new
 * one.
 */
public class NearbyParser {

    /**
     * "pinFieldId" names the field shown on each pin; "latitude"/"longitude" place the map when
     * the record has no location.
     */
    public static MapNearbyControl parse(JsonObject json, SnappiiButton button, String id, String navigationTitle,
                                         String locationFieldId, Config config) {
        // The map keeps the id it is given; the button then gets a new guid so the two ids differ.
        MapNearbyControl map = new MapNearbyControl(id);
        button.setControlId(Utils.guid());
        map.setControlType(ControlType.FULL_SCREEN);
        // A null title leaves the map's own title.
        if (navigationTitle != null) {
            map.setTitle(navigationTitle);
        }
        if (locationFieldId != null) {
            // All angle brackets are stripped, e.g. "<loc>" gives "loc".
            map.setLocationFieldId(locationFieldId.replace("<", "").replace(">", ""));
        }
        if (json.has("pinFieldId")) {
            map.setPinFieldId(json.get("pinFieldId").getAsString().replace("<", "").replace(">", ""));
        }
        // Both coordinates are needed; one alone is ignored. The address is optional and null when
        // absent.
        if (json.has("latitude") && json.has("longitude")) {
            map.setLocation(new SLocationValue(json.get("latitude").getAsDouble(), json.get("longitude").getAsDouble(),
                    json.has("address") ? json.get("address").getAsString() : null));
        }
        return map;
    }
}
