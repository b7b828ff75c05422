package com.solrafen.snappii.config.controls;

/**
 * A field a table selection shows: the id its row values have and the field (column) it is.
 */
public class TableSelectionDataMapping implements java.io.Serializable {
    /**
     * Both ids are fixed at construction, and the class holds only strings, so it serializes as
     * is.
     */
    private final String inputFieldId;
    private final String fieldId;

    public TableSelectionDataMapping(String inputFieldId, String fieldId) {
        this.inputFieldId = inputFieldId;
        this.fieldId = fieldId;
    }

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
