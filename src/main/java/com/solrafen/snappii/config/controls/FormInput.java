package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.ui.validation.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * A control whose value the form submits: the field it fills, whether it is required, and the
 * checks its value must pass.
 */
public class FormInput extends SnappiiButton implements HasFieldId {

    /**
     * Stays EMPTY, not null, until the input is bound to a field.
     */
    private FieldId fieldId = FieldId.EMPTY;
    private boolean required;
    private String parameterName;
    private boolean enableAutoFill;
    /**
     * FIT_CENTER matches the fallback ImageScaleType uses for missing or unknown values.
     */
    private ImageScaleType imageScaleType = ImageScaleType.FIT_CENTER;
    /**
     * Starts empty. The getter returns this list itself, so callers add checks to it directly.
     */
    private List<Validation> validations = new ArrayList<>();

    public FormInput() {
    }

    public FormInput(SnappiiButton button) {
        super(button);
    }

    /**
     * Reads the keys every input shares. The flags may be 1/0 or true/false, as the Gson-built
     * inputs read them as booleans.
     */
    public static void parseFromJson(JsonObject json, FormInput input) {
        // Keys that are left out keep the values the input already has, so this can run after
        // other parsing without resetting it.
        if (json.has("required")) {
            input.setRequired(isOn(json.get("required")));
        }
        if (json.has("parameterName")) {
            input.setParameterName(json.get("parameterName").getAsString());
        }
        if (json.has("enableAutoFill")) {
            input.setEnableAutoFill(isOn(json.get("enableAutoFill")));
        }
    }

    private static boolean isOn(JsonElement element) {
        // A JSON boolean is read as is. Any other primitive counts as on only when its text is
        // exactly "1", so "0", "yes" and the string "true" are off. A non-primitive value makes
        // getAsJsonPrimitive throw.
        return element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : "1".equals(element.getAsString());
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public boolean isEnableAutoFill() {
        return enableAutoFill;
    }

    public void setEnableAutoFill(boolean enableAutoFill) {
        this.enableAutoFill = enableAutoFill;
    }

    public List<Validation> getValidations() {
        return validations;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    /**
     * Generated forms name Android's scale type; it lands on the same setting.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // A scale type with no matching entry, or null, falls back to FIT_CENTER.
        setImageScaleType(ImageScaleType.fromScaleType(scaleType));
    }
}
