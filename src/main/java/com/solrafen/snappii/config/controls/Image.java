/*
 * An image control. The field id it takes its image from starts as FieldId.EMPTY, its scale type
 * defaults to FIT_CENTER, and keepOriginalRatio starts false.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class Image extends SnappiiButton {
    private FieldId imageFieldId = FieldId.EMPTY;
    private boolean keepOriginalRatio;
    private ImageScaleType imageScaleType = ImageScaleType.FIT_CENTER;

    public Image() {
    }

    public Image(SnappiiButton button) {
        super(button);
    }

    public FieldId getImageFieldId() {
        return imageFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    /**
     * keepOriginalRatio has a setter but no getter in this class.
     */
    public void setKeepOriginalRatio(boolean keepOriginalRatio) {
        this.keepOriginalRatio = keepOriginalRatio;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
