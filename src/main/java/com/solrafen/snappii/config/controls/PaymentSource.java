/*
 * Reads the optional "paymentSourceType" entry of a control's JSON and returns it when it is
 * shoppingCart, currentDataSource or inputFields.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class PaymentSource {
    public static String parseFromJson(JsonObject controlJson) {
        // Default for a missing key and for any unlisted value, so "cart" or "ShoppingCart" both
        // come back as "shoppingCart".
        String paymentSourceType = "shoppingCart";
        if (controlJson.has("paymentSourceType")) {
            String value = controlJson.get("paymentSourceType").getAsString();
            switch (value) {
                case "shoppingCart":
                    paymentSourceType = "shoppingCart";
                    break;
                case "currentDataSource":
                    paymentSourceType = "currentDataSource";
                    break;
                case "inputFields":
                    paymentSourceType = "inputFields";
                    break;
            }
        }
        return paymentSourceType;
    }
}
