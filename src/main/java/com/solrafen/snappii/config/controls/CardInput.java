package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A payment card, picked from the saved cards or added; "paymentField" names the part it holds.
 */
public class CardInput extends FormInput {
    private String listControlId;
    private String paymentField;

    public CardInput(SnappiiButton button) {
        super(button);
    }

    /**
     * Sets only paymentField from the JSON. listControlId comes only from its setter.
     */
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        paymentField = PaymentField.parseFromJson(json);
    }

    public String getListControlId() {
        return listControlId;
    }

    public void setListControlId(String listControlId) {
        this.listControlId = listControlId;
    }
}
