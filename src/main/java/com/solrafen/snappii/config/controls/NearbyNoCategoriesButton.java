/*
 * Holds a data source, a search text and an exclusion setting for a nearby button; only the search
 * text can be read back, the others have setters alone.
 */
package com.solrafen.snappii.config.controls;

public class NearbyNoCategoriesButton extends SnappiiButton {
    private String dataSource;
    /**
     * Null until setSearchText runs, and returned unchanged by getSearchText.
     */
    private String searchText;
    private String excludeFromSearch;

    public NearbyNoCategoriesButton() {
    }

    public NearbyNoCategoriesButton(String controlId) {
        setControlId(controlId);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setExcludeFromSearch(String excludeFromSearch) {
        this.excludeFromSearch = excludeFromSearch;
    }
}
