/*
 * Turns a JSON payload into deals, each a title and a description, and copies deals for other
 * controls. Values get their fields only from getDealsFromJson or copyTo, since the class has no
 * setters.
 */
package com.solrafen.snappii.values;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A deal offered by a business.
 */
public class SDealValue extends SValue {
    private String title;
    private String description;

    public SDealValue() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reads {"deals":[{"title":..,"description":..}..]}.
     */
    public static List<SDealValue> getDealsFromJson(String json) {
        // Deals keep the array's order, and an empty deals array gives an empty list. The input
        // must be a JSON object holding a deals array; otherwise Gson's parsing or the casts throw
        // instead of returning a list.
        List<SDealValue> deals = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("deals")) {
            JsonObject deal = element.getAsJsonObject();
            SDealValue value = new SDealValue();
            // A missing key leaves the field null rather than failing, but each array element must
            // itself be a JSON object.
            value.title = deal.has("title") ? deal.get("title").getAsString() : null;
            value.description = deal.has("description") ? deal.get("description").getAsString() : null;
            deals.add(value);
        }
        return deals;
    }

    protected final void copyTo(SDealValue dest) {
        super.copyTo(dest);
        dest.title = title;
        dest.description = description;
    }

    @Override
    public SDealValue clone(String controlId) {
        SDealValue clone = new SDealValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
