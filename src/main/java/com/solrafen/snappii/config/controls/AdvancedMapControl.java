/*
 * Holds a map control's settings: which field places each pin, how pins and their bubbles look,
 * which toolbar buttons and searches show, and whether adding is allowed. The ids of the add and
 * edit forms are not stored. They are derived from the control id each time they are asked for.
 * Every flag starts false except userHasAddPermission, which starts true.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.WhereItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of a data source as pins of a map, at their "locationFieldId"; a pin's bubble shows
 * the "annotationControls", its icon is "pinIcon" or the record's "pinIconField" image. Which of
 * the map's buttons show, and who may add, is read from the definition.
 */
public class AdvancedMapControl extends AdvancedControl {
    private String locationFieldId;
    private String pinIcon;
    private String pinIconField;
    /**
     * Starts as "" rather than null, so getEmptyDataMessage returns a string even when the
     * definition gives no message, unless the setter was given null.
     */
    private String emptyDataMessage = "";
    private String listRepresentationControlId;
    /**
     * Starts as an empty list, so callers can iterate it without a null check. The getter returns
     * this same list, so changes made through it change the control's settings. The setter
     * replaces the list as given, and a null there replaces the empty default.
     */
    private List<Control> annotationControls = new ArrayList<>();
    private List<WhereItem> advancedSearchWhereItems;
    private boolean searchable;
    private boolean showAdvancedSearchButton;
    private boolean showSimpleSearch;
    private boolean showRefreshButton;
    private boolean showShareButton;
    /**
     * Defaults to true, so a map whose definition never calls the setter permits adding.
     */
    private boolean userHasAddPermission = true;

    public AdvancedMapControl(SnappiiButton button) {
        super(button);
    }

    /**
     * Built on each call from getControlId plus "-add". For example, control id "map7" gives
     * "map7-add". A null control id gives "null-add" through Java string concatenation.
     */
    public String getAddFormControlId() {
        return getControlId() + "-add";
    }

    /**
     * Same rule with "-edit", so "map7" gives "map7-edit". Because the two suffixes differ, one
     * map's add and edit form ids never coincide.
     */
    public String getUpdateFormControlId() {
        return getControlId() + "-edit";
    }

    public String getLocationFieldId() {
        return locationFieldId;
    }

    public void setLocationFieldId(String locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public String getPinIcon() {
        return pinIcon;
    }

    public void setPinIcon(String pinIcon) {
        this.pinIcon = pinIcon;
    }

    public String getPinIconField() {
        return pinIconField;
    }

    public void setPinIconField(String pinIconField) {
        this.pinIconField = pinIconField;
    }

    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    public void setEmptyDataMessage(String emptyDataMessage) {
        this.emptyDataMessage = emptyDataMessage;
    }

    /**
     * The list of the same records that the list button opens.
     */
    public String getListRepresentationControlId() {
        return listRepresentationControlId;
    }

    public void setListRepresentationControlId(String listRepresentationControlId) {
        this.listRepresentationControlId = listRepresentationControlId;
    }

    public List<Control> getAnnotationControls() {
        return annotationControls;
    }

    public void setAnnotationControls(List<Control> annotationControls) {
        this.annotationControls = annotationControls;
    }

    /**
     * The search areas (within a distance of a location) drawn on the map; null for none.
     */
    public List<WhereItem> getAdvancedSearchWhereItems() {
        return advancedSearchWhereItems;
    }

    public void setAdvancedSearchWhereItems(List<WhereItem> advancedSearchWhereItems) {
        this.advancedSearchWhereItems = advancedSearchWhereItems;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isShowAdvancedSearchButton() {
        return showAdvancedSearchButton;
    }

    public void setShowAdvancedSearchButton(boolean showAdvancedSearchButton) {
        this.showAdvancedSearchButton = showAdvancedSearchButton;
    }

    public boolean isShowSimpleSearch() {
        return showSimpleSearch;
    }

    public void setShowSimpleSearch(boolean showSimpleSearch) {
        this.showSimpleSearch = showSimpleSearch;
    }

    public boolean isShowRefreshButton() {
        return showRefreshButton;
    }

    public void setShowRefreshButton(boolean showRefreshButton) {
        this.showRefreshButton = showRefreshButton;
    }

    public boolean isShowShareButton() {
        return showShareButton;
    }

    public void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

    public boolean isUserHasAddPermission() {
        return userHasAddPermission;
    }

    public void setUserHasAddPermission(boolean userHasAddPermission) {
        this.userHasAddPermission = userHasAddPermission;
    }
}
