package com.solrafen.snappii.values;

/**
 * A file of records to upload into a data source.
 */
public class SDataUploadValue extends SFileValue {
    private String documentType;
    private String addType;

    public SDataUploadValue() {
    }

    public SDataUploadValue(String controlId) {
        super(controlId);
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getAddType() {
        return addType;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }
}
