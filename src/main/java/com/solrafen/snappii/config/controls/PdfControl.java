package com.solrafen.snappii.config.controls;

/**
 * A control with its own place on a PDF page.
 */
public interface PdfControl {
    /**
     * The control's own frame on the PDF page, in canvas units.
     */
    SnappiiFrame getPdfFrame();
}
