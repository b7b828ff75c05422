/*
 * Holds a computed field's result type, formula, visibility and payment-field kind. The
 * three-argument constructor reads these from the control's JSON.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

/**
 * A field whose value a formula computes from other inputs ("formula"); "visible" 0 keeps it off
 * the screen while it still computes.
 */
public class CalculatedField extends FormInput implements HasPaymentField {
    private DataType typeCalculatedField = DataType.TEXT;
    private String formula;
    private boolean visible = true;
    private String paymentFieldType;

    public CalculatedField() {
        // Sets the payment field type to the fixed marker "_dontuse_" instead of leaving it null.
        // The JSON constructor instead takes whatever PaymentField.parseFromJson returns.
        paymentFieldType = "_dontuse_";
    }

    public CalculatedField(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // "controlType" must be present: Gson's get returns null for a missing key, and
        // getAsString on that throws NullPointerException.
        String type = json.get("controlType").getAsString();
        // "NumberCalculatedField" gives NUMBER. "DatetimeCalculatedField" gives the resolved
        // "dateType", or DATETIME without that key. Any other type keeps TEXT.
        if ("NumberCalculatedField".equals(type)) {
            typeCalculatedField = DataType.NUMBER;
        } else if ("DatetimeCalculatedField".equals(type)) {
            typeCalculatedField = json.has("dateType") ? DataType.resolveType(json.get("dateType").getAsString()) : DataType.DATETIME;
        }
        if (json.has("formula")) {
            formula = json.get("formula").getAsString();
        }
        if (json.has("visible")) {
            // Visible only when "visible" is 1; any other number hides the field, and a missing
            // key keeps true.
            visible = json.get("visible").getAsInt() == 1;
        }
        if (json.has("fieldId")) {
            setFieldId(FieldId.parseFromJson(json, "fieldId"));
        }
        paymentFieldType = PaymentField.parseFromJson(json);
    }

    public DataType getFieldType() {
        return typeCalculatedField;
    }

    public void setTypeCalculatedField(DataType typeCalculatedField) {
        this.typeCalculatedField = typeCalculatedField;
    }

    public String getFormula() {
        return formula;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getPaymentFieldType() {
        return paymentFieldType;
    }
}
