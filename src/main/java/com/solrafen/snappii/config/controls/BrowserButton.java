/*
 * Holds a browser control's settings. These say where its content comes from: a URL, an HTML text,
 * a field holding either, or a zip file with an index path and code source. They also set file
 * downloads, cookie confirmation and opening in a new tab. Two static helpers find the
 * BrowserButton for a control that may be one itself or wrap one.
 */
package com.solrafen.snappii.config.controls;

/**
 * Shows a web page, an HTML text or a zipped web app.
 */
public class BrowserButton extends SnappiiButton {
    private boolean fileDownload;
    private boolean cookieConfirmation;
    private String url;
    private String html;
    private String urlFieldId;
    private String htmlFieldId;
    private String codeSource;
    private String zipFileUrl;
    private String indexPath;
    private boolean newWebTab;
    private String type;

    public BrowserButton() {
    }

    public BrowserButton(SnappiiButton button) {
        super(button);
    }

    /**
     * Sets only the control id, so every other setting keeps its Java default.
     */
    public BrowserButton(String controlId) {
        setControlId(controlId);
    }

    public void setFileDownload(boolean fileDownload) {
        this.fileDownload = fileDownload;
    }

    public void setCookieConfirmation(boolean cookieConfirmation) {
        this.cookieConfirmation = cookieConfirmation;
    }

    /**
     * Returns the flag written by setCookieConfirmation, although this getter's name differs from
     * the field.
     */
    public boolean isNeedCookieConfirmation() {
        return cookieConfirmation;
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

    public String getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(String urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public String getHtmlFieldId() {
        return htmlFieldId;
    }

    public void setHtmlFieldId(String htmlFieldId) {
        this.htmlFieldId = htmlFieldId;
    }

    public String getCodeSource() {
        return codeSource;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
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

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFileDownload() {
        return fileDownload;
    }

    /**
     * A browser button, or a control that wraps one (a full-screen browser).
     */
    public static boolean isBrowserControl(Control control) {
        // True exactly when getBrowserControl finds a browser, so the two helpers always agree.
        return getBrowserControl(control) != null;
    }

    /**
     * Returns the control itself if it is a BrowserButton, else its wrapped control when that is
     * one, else null. Only one level of wrapping is checked, so a wrapper around a wrapper of a
     * browser gives null. The control must not be null, since getWrappedControl is called on it.
     */
    public static BrowserButton getBrowserControl(Control control) {
        if (control instanceof BrowserButton) {
            return (BrowserButton) control;
        }
        return control.getWrappedControl() instanceof BrowserButton ? (BrowserButton) control.getWrappedControl() : null;
    }
}
