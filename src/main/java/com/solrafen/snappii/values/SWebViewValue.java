/*
 * Describes what a web view shows as seven separate fields: a URL, inline HTML, a zip URL with a
 * code source and an index path, and two flags for opening in a new tab and for a PDF viewer.
 * Nothing here checks that exactly one source is set, so any field may be null and several may be
 * set at once. Clone copies every field to a value for the new control id.
 */
package com.solrafen.snappii.values;

/**
 * What a web view shows: a URL, an HTML text or a zipped web app.
 */
public class SWebViewValue extends SValue {
    private String url;
    private String html;
    private String zipFileUrl;
    private String codeSource;
    private String indexPath;
    private boolean newWebTab;
    private boolean PDFViewer;

    public SWebViewValue() {
    }

    public SWebViewValue(String controlId) {
        super(controlId);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }

    public String getCodeSource() {
        return codeSource;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public boolean isNewWebTab() {
        return newWebTab;
    }

    public void setNewWebTab(boolean newWebTab) {
        this.newWebTab = newWebTab;
    }

    public boolean isPDFViewer() {
        return PDFViewer;
    }

    public void setPDFViewer(boolean PDFViewer) {
        this.PDFViewer = PDFViewer;
    }

    /**
     * Copies after the base state; every field is a string or a boolean, so the clone shares
     * nothing mutable with the original. A new field has to be added here, or clones will lose it.
     */
    protected final void copyTo(SWebViewValue dest) {
        super.copyTo(dest);
        dest.url = url;
        dest.html = html;
        dest.zipFileUrl = zipFileUrl;
        dest.codeSource = codeSource;
        dest.indexPath = indexPath;
        dest.newWebTab = newWebTab;
        dest.PDFViewer = PDFViewer;
    }

    @Override
    public SWebViewValue clone(String controlId) {
        SWebViewValue clone = new SWebViewValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
