/*
 * A text input built either empty or from a control's JSON, reading its data type, limit, default,
 * signup flag, payment field type and an optional regex. It serves HasPaymentField through
 * getPaymentFieldType and HasDefaultValueByFormula through getDefaultValue. Keys missing from the
 * JSON leave the field defaults in place.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.interfaces.HasDefaultValueByFormula;

/**
 * A text input. Its data type decides the checks ControlParser adds (e-mail, phone, maximum
 * length or number, ...).
 */
public class TextInput extends FormInput implements HasPaymentField, HasDefaultValueByFormula {
    private boolean scrollable;
    private String placeHolder;
    private String defaultValue;
    /**
     * Stays TEXT when the JSON has no "dataType" key.
     */
    private DataType dataType = DataType.TEXT;
    private int maxValue;
    private boolean signupField;
    private Instructions instructions;
    /**
     * Holds only for the no-argument constructor; the JSON constructor overwrites it with what
     * PaymentField.parseFromJson returns.
     */
    private String paymentFieldType = "_dontuse_";

    public TextInput() {
    }

    /**
     * "dataType" names the type as DataType.resolveType reads it; "maxValue" is the longest text or
     * the largest number (0: no limit); "validationRegex" is the pattern of a custom type.
     */
    public TextInput(SnappiiButton button, JsonObject json) {
        super(button);
        if (json.has("dataType")) {
            dataType = DataType.resolveType(json.get("dataType").getAsString());
        }
        if (json.has("maxValue")) {
            maxValue = json.get("maxValue").getAsInt();
        }
        if (json.has("default")) {
            defaultValue = json.get("default").getAsString();
        }
        if (json.has("isSignupField")) {
            // Only the value 1 marks a signup field; 0 or 2 leave it false.
            signupField = json.get("isSignupField").getAsInt() == 1;
        }
        // Called whatever keys are present, unlike the other steps, so this constructor replaces
        // the "_dontuse_" default every time.
        paymentFieldType = PaymentField.parseFromJson(json);
        if (json.has("validationRegex")) {
            // An Instructions object exists only when a regex is given; otherwise getInstructions
            // returns null.
            instructions = new Instructions(json.get("validationRegex").getAsString());
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    /**
     * Overwrites whatever the JSON constructor read from "default".
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean isSignupField() {
        return signupField;
    }

    public Instructions getInstructions() {
        return instructions;
    }

    @Override
    public String getPaymentFieldType() {
        return paymentFieldType;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }
}
