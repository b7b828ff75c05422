/*
 * Holds a location input's settings: parameter names for the address, latitude, longitude and map
 * image, the field ids those parts go to, whether a map image is included, and how the input
 * starts. The location field doubles as the input's own field id. All values arrive through
 * setters.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * Takes a place (the device's location or one picked on a map), with its address and map image.
 */
public class LocationInput extends FormInput {
    private String addressParameterName;
    private String latitudeParameterName;
    private String longitudeParameterName;
    private String mapImageParameterName;
    private boolean includeMapImage;
    /**
     * All three field ids start as FieldId.EMPTY, so their getters return EMPTY, not null, until
     * they are set.
     */
    private FieldId locationFieldId = FieldId.EMPTY;
    private FieldId addressFieldId = FieldId.EMPTY;
    private FieldId mapImageFieldId = FieldId.EMPTY;
    /**
     * A boxed Boolean that starts false. The boolean setter takes a primitive, so isDefaultValue
     * returns true or false, never null, unless the field is changed elsewhere.
     */
    private Boolean defaultValue = false;
    private String defaultValueText;

    public LocationInput() {
    }

    public LocationInput(SnappiiButton button) {
        super(button);
    }

    public void setAddressParameterName(String addressParameterName) {
        this.addressParameterName = addressParameterName;
    }

    public void setLatitudeParameterName(String latitudeParameterName) {
        this.latitudeParameterName = latitudeParameterName;
    }

    public void setLongitudeParameterName(String longitudeParameterName) {
        this.longitudeParameterName = longitudeParameterName;
    }

    public void setMapImageParameterName(String mapImageParameterName) {
        this.mapImageParameterName = mapImageParameterName;
    }

    public boolean isIncludeMapImage() {
        return includeMapImage;
    }

    public void setIncludeMapImage(boolean includeMapImage) {
        this.includeMapImage = includeMapImage;
    }

    /**
     * The location is the input's own field.
     */
    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
        // Keeps the inherited getFieldId in step with the location field. Without this call,
        // getFieldId would still return its earlier value, e.g. EMPTY.
        setFieldId(locationFieldId);
    }

    public FieldId getAddressFieldId() {
        return addressFieldId;
    }

    public void setAddressFieldId(FieldId addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public FieldId getMapImageFieldId() {
        return mapImageFieldId;
    }

    public void setMapImageFieldId(FieldId mapImageFieldId) {
        this.mapImageFieldId = mapImageFieldId;
    }

    /**
     * True when the input starts at the user's location ("&lt;user.location&gt;").
     */
    public Boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * This String overload writes only defaultValueText and leaves the Boolean defaultValue as it
     * was.
     */
    public void setDefaultValue(String defaultValueText) {
        this.defaultValueText = defaultValueText;
    }
}
