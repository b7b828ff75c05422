/*
 * Wraps one DatasourceItem as a form value, with a getter, a setter, and a clone that carries the
 * item over to a copy bound to another control id.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * A calculated field whose result is a whole record (the first or last of a select).
 */
public class SCalculatedFieldValue extends SValue {
    private DatasourceItem datasourceItem;

    public SCalculatedFieldValue() {
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    /**
     * This overloads the parent's copyTo rather than overriding it; super.copyTo copies the
     * inherited state first, and then dest gets the same item reference, not a duplicate.
     */
    protected final void copyTo(SCalculatedFieldValue dest) {
        super.copyTo(dest);
        dest.datasourceItem = datasourceItem;
    }

    @Override
    public SCalculatedFieldValue clone(String controlId) {
        SCalculatedFieldValue clone = new SCalculatedFieldValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
