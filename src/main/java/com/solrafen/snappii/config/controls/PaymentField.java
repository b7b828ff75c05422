/*
 * Reads the optional "paymentField" entry of a control's JSON and returns it only when it exactly
 * matches cardNumber, expirationMonth, expirationYear or code.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class PaymentField {
    public static String parseFromJson(JsonObject controlJson) {
        // Returned when the key is absent or holds any other string; matching is case-sensitive,
        // so "CardNumber" also yields "_dontuse_".
        String paymentField = "_dontuse_";
        if (controlJson.has("paymentField")) {
            String value = controlJson.get("paymentField").getAsString();
            switch (value) {
                case "cardNumber":
                    paymentField = "cardNumber";
                    break;
                case "expirationMonth":
                    paymentField = "expirationMonth";
                    break;
                case "expirationYear":
                    paymentField = "expirationYear";
                    break;
                case "code":
                    paymentField = "code";
                    break;
            }
        }
        return paymentField;
    }
}
