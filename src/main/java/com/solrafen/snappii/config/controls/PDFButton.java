/*
 * Keeps a second image URL, a fixed URL and a field id for a PDF button, each read and written
 * through plain accessors; the copy constructor starts from another button.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * Opens a PDF from a fixed URL or a field of the current record.
 */
public class PDFButton extends SnappiiButton {
    private String imageUrl2;
    private String url;
    /**
     * Starts as FieldId.EMPTY rather than null, so getFieldId returns that value until setFieldId
     * replaces it.
     */
    private FieldId fieldId = FieldId.EMPTY;

    public PDFButton() {
    }

    public PDFButton(SnappiiButton button) {
        super(button);
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }
}
