package com.solrafen.snappii.values;

/**
 * A video and its thumbnail.
 */
public class SVideoValue extends SFileValue {
    private String thumbnail;

    public SVideoValue() {
    }

    public SVideoValue(String controlId) {
        super(controlId);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public static SVideoValue createEmpty() {
        SVideoValue value = new SVideoValue();
        value.setEmpty(true);
        return value;
    }
}
