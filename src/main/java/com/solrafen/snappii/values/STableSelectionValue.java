package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.TableSelectionDataMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The records picked into a table selection: rows of the shown fields.
 */
public class STableSelectionValue extends STableValueBase {
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    private boolean hasCondition;
    private final List<SFormValue> rows = new ArrayList<>();

    public STableSelectionValue() {
    }

    public STableSelectionValue(String controlId) {
        super(controlId);
    }

    public void setFields(List<TableSelectionDataMapping> fields) {
        this.fields = fields;
    }

    /**
     * An invisible selection is a condition of the form's filter rather than a visible table.
     */
    public void setHasCondition(boolean hasCondition) {
        this.hasCondition = hasCondition;
    }

    @Override
    public List<SFormValue> getRows() {
        return rows;
    }

    @Override
    public void set(int i, SFormValue row) {
        rows.set(i, row);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
