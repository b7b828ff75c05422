/*
 * A photo form input keeping a bit mask of allowed actions, a default value (its HasDefaultValue
 * part), a resolution and a memo flag. The mask is read back only through the two isAllow checks,
 * which test single bits.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.interfaces.HasDefaultValue;

public class PhotoInput extends FormInput implements HasDefaultValue {
    private int allowedActions;
    private String defaultValue;
    private int resolution;
    private boolean allowMemos;

    public PhotoInput() {
    }

    public PhotoInput(SnappiiButton button) {
        super(button);
    }

    public void setAllowedActions(int allowedActions) {
        this.allowedActions = allowedActions;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setAllowMemos(boolean allowMemos) {
        this.allowMemos = allowMemos;
    }

    // allowedActions: bit 1 takes a photo, bit 2 chooses one from the library
    public boolean isAllowTakePhoto() {
        return (allowedActions & 0x1) > 0;
    }

    public boolean isAllowChooseFromLibrary() {
        // With allowedActions 2 this is true while isAllowTakePhoto is false; a value of 3 makes
        // both true, and 0 makes both false.
        return (allowedActions & 0x2) > 0;
    }

    public boolean isAllowMemos() {
        return allowMemos;
    }
}
