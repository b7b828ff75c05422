package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks records of a data source into a table of the form; "fields" are the data source fields it
 * shows.
 */
public class TableSelectionControl extends AdvancedControl {
    public enum SelectionMode {
        SINGLE, MULTIPLE
    }

    /**
     * Defaults to SINGLE when the definition sets no mode.
     */
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private boolean selectAllOnLoad;
    private boolean disablePaging;
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    /**
     * Stays 0 until it is set.
     */
    private int submitDataSourceId;

    public TableSelectionControl(SnappiiButton button) {
        super(button);
    }

    public List<TableSelectionDataMapping> getFields() {
        // Returns the live list, so adding to it changes this control.
        return fields;
    }

    /**
     * A table selection, or a control that wraps one.
     */
    public static boolean isTableSelectionControl(Control control) {
        // Looks through only one level of wrapping, so a wrapper of a wrapper is not recognized;
        // control must not be null.
        return control instanceof TableSelectionControl || control.getWrappedControl() instanceof TableSelectionControl;
    }

    /**
     * The data source that the selected rows are submitted to, as children of the form's record.
     */
    public int getSubmitDataSourceId() {
        return submitDataSourceId;
    }

    public void setSubmitDataSourceId(int submitDataSourceId) {
        this.submitDataSourceId = submitDataSourceId;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * All the records loaded are picked at once.
     */
    public boolean isSelectAllOnLoad() {
        return selectAllOnLoad;
    }

    public void setSelectAllOnLoad(boolean selectAllOnLoad) {
        this.selectAllOnLoad = selectAllOnLoad;
    }

    /**
     * All the records in one page.
     */
    public boolean isDisablePaging() {
        return disablePaging;
    }

    public void setDisablePaging(boolean disablePaging) {
        this.disablePaging = disablePaging;
    }
}
