package com.solrafen.snappii.values;

import java.util.List;

/**
 * A value made of rows, each row the values of a small form.
 */
public abstract class STableValueBase extends SValue {

    public STableValueBase() {
    }

    public STableValueBase(String controlId) {
        super(controlId);
    }

    public abstract List<SFormValue> getRows();

    /**
     * Replaces the row at index i rather than adding one.
     */
    public abstract void set(int i, SFormValue row);

    public abstract int size();
}
