/*
 * Keeps an RSS reader button's tab id and type, a URL field id and a fixed URL; only the URL has a
 * getter, the rest are written through setters.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class RSSReaderButton extends SnappiiButton {
    private String tabId;
    private String tabType;
    /**
     * Starts as FieldId.EMPTY rather than null until setUrlFieldId replaces it.
     */
    private FieldId urlFieldId = FieldId.EMPTY;
    private String url;

    public RSSReaderButton() {
    }

    public RSSReaderButton(String controlId) {
        setControlId(controlId);
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
