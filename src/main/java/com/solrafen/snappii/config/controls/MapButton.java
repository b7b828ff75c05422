package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.values.SLocationValue;

/**
 * A map of places: the location field of the current record, or a fixed location, with the field
 * that names each pin.
 */
public class MapButton extends SnappiiButton {
    /**
     * These are plain strings here, not the FieldId used by GetDirectionsButton. They stay null
     * until set.
     */
    private String locationFieldId;
    private String pinFieldId;
    /**
     * Null unless set. The class keeps both this fixed location and locationFieldId without
     * choosing between them.
     */
    private SLocationValue location;

    public MapButton() {
    }

    /**
     * Only the control id is set.
     */
    public MapButton(String controlId) {
        setControlId(controlId);
    }

    public String getLocationFieldId() {
        return locationFieldId;
    }

    public void setLocationFieldId(String locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public String getPinFieldId() {
        return pinFieldId;
    }

    public void setPinFieldId(String pinFieldId) {
        this.pinFieldId = pinFieldId;
    }

    public SLocationValue getLocation() {
        return location;
    }

    public void setLocation(SLocationValue location) {
        this.location = location;
    }
}
