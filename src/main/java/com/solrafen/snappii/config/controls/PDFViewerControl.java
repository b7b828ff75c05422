/*
 * Stores a URL, a field id and a second icon for a PDF viewer; getFieldId is what makes it a
 * HasFieldId, and icon2 has only a setter.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * Shows a PDF full screen.
 */
public class PDFViewerControl extends SnappiiButton implements HasFieldId {
    private String url;
    /**
     * Defaults to FieldId.EMPTY, which getFieldId returns until setFieldId is called.
     */
    private FieldId fieldId = FieldId.EMPTY;
    private String icon2;

    public PDFViewerControl() {
    }

    public PDFViewerControl(SnappiiButton button) {
        super(button);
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

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }
}
