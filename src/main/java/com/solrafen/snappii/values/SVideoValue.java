/*
 * A file value that adds a thumbnail string. createEmpty returns a value flagged empty, and clone
 * copies the file state and the thumbnail to a value for the given control id.
 */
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

    /**
     * Only the thumbnail is copied here; the path and other file state come from the inherited
     * copyTo.
     */
    protected final void copyTo(SVideoValue dest) {
        super.copyTo(dest);
        dest.thumbnail = thumbnail;
    }

    @Override
    public SVideoValue clone(String controlId) {
        SVideoValue clone = new SVideoValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
