/*
 * Keeps the field id of the location the button gives directions for. It starts as FieldId.EMPTY,
 * so the getter returns EMPTY rather than null until it is set.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class GetDirectionsButton extends SnappiiButton {
    private FieldId locationFieldId = FieldId.EMPTY;

    public GetDirectionsButton() {
    }

    public GetDirectionsButton(SnappiiButton button) {
        super(button);
    }

    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public FieldId getLocationFieldId() {
        return locationFieldId;
    }
}
