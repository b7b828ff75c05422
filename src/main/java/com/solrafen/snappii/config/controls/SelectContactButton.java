package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a phone contact and fills the listed fields of the form with it.
 */
public class SelectContactButton extends SnappiiButton {
    private List<String> fields = new ArrayList<>();

    public SelectContactButton(SnappiiButton button) {
        super(button);
    }

    public void setFieldsFromJsonArray(JsonArray array) {
        fields.clear();
        for (JsonElement element : array) {
            fields.add(element.getAsString());
        }
    }
}
