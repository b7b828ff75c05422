/*
 * Builds, on demand, the full-screen record list from which an address input picks a saved
 * address. The id comes from the input's id at construction, and fromJson reads the data source id
 * afterwards. Each getControl call makes a new AdvancedControl from those two stored values, so
 * fromJson has to run first for the list to use the configured source.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The saved addresses an address input picks from: the records of "addressDataSourceId".
 */
public class AdvancedAddressList implements DynamicControl {
    private final String controlId;
    private int dataSourceId;

    public AdvancedAddressList(AddressInput input) {
        // Example: an input with id "home" gives "home-address-list", and the wrapper then appends
        // "-wrapper" to that.
        this.controlId = input.getControlId() + "-address-list";
    }

    public void fromJson(JsonObject json, Config config, Gson gson) {
        // When the key is absent the id stays 0, since nothing else assigns the field.
        if (json.has("addressDataSourceId")) {
            dataSourceId = json.get("addressDataSourceId").getAsInt();
        }
    }

    public String getControlId() {
        return controlId;
    }

    @Override
    public Control getControl(Config config) {
        SnappiiButton button = new SnappiiButton();
        button.setControlId(controlId);
        AdvancedControl list = new AdvancedControl(button);
        list.setDataSourceId(dataSourceId);
        list.setControlType(ControlType.FULL_SCREEN);
        return list;
    }
}
