/*
 * A drawing input that keeps its default value as a string and exposes it through HasDefaultValue.
 * The value is null until set.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.interfaces.HasDefaultValue;

public class DrawingInput extends FormInput implements HasDefaultValue {
    private String defaultValue;

    public DrawingInput() {
    }

    public DrawingInput(SnappiiButton button) {
        super(button);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
