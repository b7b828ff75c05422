/*
 * Carries a search button's settings, all as strings, including showSearchBar, showOnlineSwitch
 * and forceResultMatch, which are kept as text rather than booleans. Only searchType has a getter;
 * the other settings are written through setters alone.
 */
package com.solrafen.snappii.config.controls;

public class SearchButton extends SnappiiButton {
    private String findDestinationText;
    private String forceResultMatch;
    private String searchRestrictionText;
    /**
     * The one setting readable through a getter; null until setSearchType is called.
     */
    private String searchType;
    private String showOnlineSwitch;
    private String showSearchBar;
    private String websiteUrl;

    public SearchButton() {
    }

    /**
     * Sets only the control id; every other setting stays null until its setter runs.
     */
    public SearchButton(String controlId) {
        setControlId(controlId);
    }

    public void setFindDestinationText(String findDestinationText) {
        this.findDestinationText = findDestinationText;
    }

    public void setForceResultMatch(String forceResultMatch) {
        this.forceResultMatch = forceResultMatch;
    }

    public void setSearchRestrictionText(String searchRestrictionText) {
        this.searchRestrictionText = searchRestrictionText;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setShowOnlineSwitch(String showOnlineSwitch) {
        this.showOnlineSwitch = showOnlineSwitch;
    }

    public void setShowSearchBar(String showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}
