/*
 * Stores a nearby button's data source, tab type and tab id, each only through a setter; the
 * string constructor sets just the control id.
 */
package com.solrafen.snappii.config.controls;

public class NearbyButton extends SnappiiButton {
    private String dataSource;
    private String tabType;
    private String tabId;

    public NearbyButton() {
    }

    public NearbyButton(String controlId) {
        setControlId(controlId);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
