/*
 * Holds the id of the control this navigation button refers to; the copy constructor starts from
 * another SnappiiButton through the base constructor.
 */
package com.solrafen.snappii.config.controls;

/**
 * Opens the control named by its navigation path.
 */
public class NavigationButton extends SnappiiButton {
    private String referControlId;

    public NavigationButton() {
    }

    public NavigationButton(SnappiiButton button) {
        super(button);
    }

    public String getReferControlId() {
        return referControlId;
    }

    public void setReferControlId(String referControlId) {
        this.referControlId = referControlId;
    }
}
