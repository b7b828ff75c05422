package com.solrafen.snappii.config.controls;

/**
 * The records as a gallery of images; in mode 1 a record's detail view keeps a fixed size.
 */
public class AdvancedGalleryControl extends AdvancedControl {
    /**
     * Defaults to 0 when never set, and the setter stores any int without a range check.
     */
    private int galleryMode;

    public AdvancedGalleryControl(SnappiiButton button) {
        super(button);
    }

    public int getGalleryMode() {
        return galleryMode;
    }

    public void setGalleryMode(int galleryMode) {
        this.galleryMode = galleryMode;
    }
}
