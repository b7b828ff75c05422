package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * A payment form: "paymentSourceType" says where the amount comes from (see PaymentSource).
 */
public class PaymentControl extends UniversalFormControl {
    private String paymentSource;

    public PaymentControl(SnappiiButton button, JsonObject json) {
        super(button);
        // The source is read from the JSON once, here; the class has no setter for it.
        paymentSource = PaymentSource.parseFromJson(json);
    }

    public String getPaymentSource() {
        return paymentSource;
    }
}
