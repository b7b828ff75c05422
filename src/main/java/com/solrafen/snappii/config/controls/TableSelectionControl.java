package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks records of a data source into a table of the form; "fields" are the data source fields it
 * shows.
 */
public class TableSelectionControl extends AdvancedControl {
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    private int submitDataSourceId;

    public TableSelectionControl(SnappiiButton button) {
        super(button);
    }

    public List<TableSelectionDataMapping> getFields() {
        return fields;
    }

    /**
     * A table selection, or a control that wraps one.
     */
    public static boolean isTableSelectionControl(Control control) {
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
}
