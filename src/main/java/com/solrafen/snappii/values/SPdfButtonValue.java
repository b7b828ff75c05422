/*
 * Extends the file value with three URLs: the PDF to open, and the icons for its not-loaded and
 * loaded states. Each URL has a plain getter and setter with no checks, so any of them may be
 * null.
 */
package com.solrafen.snappii.values;

/**
 * A PDF button: the PDF it opens and its icon before and after the PDF is loaded.
 */
public class SPdfButtonValue extends SFileValue {
    private String pdfUrl;
    private String notLoadedImageUrl;
    private String loadedImageUrl;

    public SPdfButtonValue() {
    }

    public SPdfButtonValue(String controlId) {
        super(controlId);
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getNotLoadedImageUrl() {
        return notLoadedImageUrl;
    }

    public void setNotLoadedImageUrl(String notLoadedImageUrl) {
        this.notLoadedImageUrl = notLoadedImageUrl;
    }

    public String getLoadedImageUrl() {
        return loadedImageUrl;
    }

    public void setLoadedImageUrl(String loadedImageUrl) {
        this.loadedImageUrl = loadedImageUrl;
    }

    /**
     * Copies the three strings after the file state; strings are immutable, so the clone and the
     * original share nothing either one can change through these fields.
     */
    protected final void copyTo(SPdfButtonValue dest) {
        super.copyTo(dest);
        dest.pdfUrl = pdfUrl;
        dest.notLoadedImageUrl = notLoadedImageUrl;
        dest.loadedImageUrl = loadedImageUrl;
    }

    @Override
    public SPdfButtonValue clone(String controlId) {
        SPdfButtonValue clone = new SPdfButtonValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
