/*
 * Holds one radio option's checked state and the id of its group. setChecked changes only this
 * option; nothing in this class touches other options that share the groupId.
 */
package com.solrafen.snappii.values;

/**
 * One option of a radio group; its text is the option's value.
 */
public class SRadioInputValue extends SValue {
    private boolean checked;
    private String groupId;

    public SRadioInputValue() {
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The clone keeps checked, so cloning a selected option gives a selected option with the same
     * groupId.
     */
    protected final void copyTo(SRadioInputValue dest) {
        super.copyTo(dest);
        dest.checked = checked;
        dest.groupId = groupId;
    }

    @Override
    public SRadioInputValue clone(String controlId) {
        SRadioInputValue clone = new SRadioInputValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
