/*
 * An image value that also holds a reference to a table selection value, set only through the
 * constructor. Clone copies the image state and passes on the same selection reference, not a
 * clone of it.
 */
package com.solrafen.snappii.values;

/**
 * The button that opens a table selection; it carries the selection's value.
 */
public class STableSelectionButtonValue extends SImageValue {
    private STableSelectionValue selectionValue;

    public STableSelectionButtonValue() {
    }

    public STableSelectionButtonValue(STableSelectionValue selectionValue) {
        this.selectionValue = selectionValue;
    }

    public STableSelectionValue getSelectionValue() {
        return selectionValue;
    }

    /**
     * The selection object is shared, so rows added through either button's value appear in both.
     */
    protected final void copyTo(STableSelectionButtonValue dest) {
        super.copyTo(dest);
        dest.selectionValue = selectionValue;
    }

    @Override
    public STableSelectionButtonValue clone(String controlId) {
        STableSelectionButtonValue clone = new STableSelectionButtonValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
