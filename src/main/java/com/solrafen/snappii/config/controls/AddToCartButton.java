/*
 * Add-to-cart button settings: it copies a base button and reads the record field that holds the
 * quantity.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Puts the current record into the shopping cart.
 */
public class AddToCartButton extends SnappiiButton {
    private String quantityFieldId;

    public AddToCartButton() {
    }

    public AddToCartButton(SnappiiButton button, JsonObject json) {
        super(button);
        if (json.has("quantityFieldId")) {
            // The angle brackets around the field id are removed, so "<qty>" becomes "qty".
            quantityFieldId = json.get("quantityFieldId").getAsString().replace("<", "").replace(">", "");
        }
    }

    public String getQuantityFieldId() {
        return quantityFieldId;
    }
}
