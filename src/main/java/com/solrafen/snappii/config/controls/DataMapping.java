/*
 * Pairs the id of an input with the id of a data source field. Both stay null until their setters
 * run, and nothing here checks them.
 */
package com.solrafen.snappii.config.controls;

/**
 * A data source field and the input it fills.
 */
public class DataMapping {
    private String inputFieldId;
    private String fieldId;

    public void setInputFieldId(String inputFieldId) {
        this.inputFieldId = inputFieldId;
    }

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }
}
