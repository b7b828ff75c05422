package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.HashMap;
import java.util.Map;

/**
 * A PDF form: the PDF filled in and the record it came from.
 */
public class SPdfFormValue extends SFileValue {
    private DatasourceItem dataSourceItem;
    // the PDF's form fields as filled in: field name to value
    private HashMap<String, String> pdfFormFields;

    public SPdfFormValue() {
    }

    public DatasourceItem getDataSourceItem() {
        return dataSourceItem;
    }

    public void setDataSourceItem(DatasourceItem dataSourceItem) {
        this.dataSourceItem = dataSourceItem;
    }

    /**
     * Returns the live map, or null when none was set.
     */
    public Map<String, String> getPdfFormFields() {
        return pdfFormFields;
    }

    /**
     * The record and the field map are both shared with the destination, so edits through either
     * value show in both.
     */
    protected final void copyTo(SPdfFormValue dest) {
        super.copyTo(dest);
        dest.dataSourceItem = dataSourceItem;
        dest.pdfFormFields = pdfFormFields;
    }

    @Override
    public SPdfFormValue clone(String controlId) {
        SPdfFormValue clone = new SPdfFormValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
