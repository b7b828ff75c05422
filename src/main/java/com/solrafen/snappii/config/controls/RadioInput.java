package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * One option of a radio group ("groupId"); "value" is what the group's field gets when it is
 * checked.
 */
public class RadioInput extends FormInput {
    private boolean checked;
    private String value;
    private String groupId;

    public RadioInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // Each key is optional; a missing key leaves its field at false or null.
        if (json.has("checked")) {
            // Only 1 counts as checked; 0 or any other number leaves the input unchecked.
            checked = json.get("checked").getAsInt() == 1;
        }
        if (json.has("value")) {
            value = json.get("value").getAsString();
        }
        if (json.has("groupId")) {
            groupId = json.get("groupId").getAsString();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public String getValue() {
        return value;
    }

    public String getGroupId() {
        return groupId;
    }
}
