/*
 * Keeps an ordered, growable list of photo items, each a URL with its thumbnail. Items are
 * appended through addAll and read as the live list from getData, so a caller that edits that list
 * changes the value directly.
 */
package com.solrafen.snappii.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of photos, each with its thumbnail.
 */
public class SPhotoSetValue extends SValue {

    /**
     * Mutable and Serializable; its setters let an item's URL or thumbnail change after the item
     * was added.
     */
    public static class PhotoItem implements Serializable {
        private String url;
        private String thumbnail;

        public PhotoItem() {
        }

        public PhotoItem(String url, String thumbnail) {
            this.url = url;
            this.thumbnail = thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

    private final List<PhotoItem> data = new ArrayList<>();

    public SPhotoSetValue() {
    }

    public SPhotoSetValue(String controlId) {
        super(controlId);
    }

    public List<PhotoItem> getData() {
        return data;
    }

    public void addAll(List<PhotoItem> items) {
        // Appends in the given order and keeps duplicates; a null list throws
        // NullPointerException.
        data.addAll(items);
    }

    protected final void copyTo(SPhotoSetValue dest) {
        super.copyTo(dest);
        // The clone gets its own list but the same PhotoItem objects, so calling setUrl on an item
        // shows in both values.
        dest.data.addAll(data);
    }

    @Override
    public SPhotoSetValue clone(String controlId) {
        SPhotoSetValue clone = new SPhotoSetValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
