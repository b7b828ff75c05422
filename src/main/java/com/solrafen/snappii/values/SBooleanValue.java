/*
 * Holds a checked state with the two texts that stand for on and off; its text is the one for the
 * current state.
 */
package com.solrafen.snappii.values;

/**
 * An on/off value; the text sent is the input's value for on or off.
 */
public class SBooleanValue extends SValue {
    private String yesValue;
    private String noValue;
    /**
     * Starts false, so a new value reads as off and sends the off text.
     */
    private boolean checked;

    public SBooleanValue() {
    }

    public SBooleanValue(String controlId) {
        super(controlId);
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    public String getNoValue() {
        return noValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static SBooleanValue createEmpty() {
        SBooleanValue value = new SBooleanValue();
        value.setEmpty(true);
        return value;
    }
    @Override
    public SBooleanValue clone(String controlId) {
        SBooleanValue booleanValue = new SBooleanValue();
        copyTo(booleanValue);
        // The subclass fields are set here one by one after copyTo, then the new control id
        // replaces the copied one.
        booleanValue.yesValue = yesValue;
        booleanValue.noValue = noValue;
        booleanValue.checked = checked;
        booleanValue.setControlId(controlId);
        return booleanValue;
    }

    @Override
    public String getTextValue() {
        // E.g. checked with yesValue "Y" gives "Y"; when the chosen text was never set the result
        // is "" rather than null.
        String text = checked ? yesValue : noValue;
        return text == null ? "" : text;
    }
}
