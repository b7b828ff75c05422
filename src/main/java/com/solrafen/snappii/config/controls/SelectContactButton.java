/*
 * Turns a JSON array of fieldId/formula pairs into FieldValue objects, which the button exposes as
 * a list for filling form fields from a contact.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a phone contact and fills the listed fields of the form with it.
 */
public class SelectContactButton extends SnappiiButton {
    private List<FieldValue> fields = new ArrayList<>();

    /**
     * A form field and the contact part ("<personEmail>", "<personFirstName>"...) it takes.
     */
    public static class FieldValue {
        private final String fieldId;
        private final String formula;

        public FieldValue(String fieldId, String formula) {
            this.fieldId = fieldId;
            this.formula = formula;
        }

        public String getFieldId() {
            return fieldId;
        }

        public String getFormula() {
            return formula;
        }
    }

    public SelectContactButton(SnappiiButton button) {
        super(button);
    }

    public void setFieldsFromJsonArray(JsonArray array) {
        // Clearing first makes each call replace the earlier list rather than append to it.
        fields.clear();
        for (JsonElement element : array) {
            JsonObject field = element.getAsJsonObject();
            // Each element must be an object holding both keys; Gson's get returns null for a
            // missing key, and getAsString on it then throws.
            fields.add(new FieldValue(field.get("fieldId").getAsString(), field.get("formula").getAsString()));
        }
    }

    /**
     * Returns the field's own list, not a copy, so changes made by a caller show up in the button.
     */
    public List<FieldValue> getFields() {
        return fields;
    }
}
