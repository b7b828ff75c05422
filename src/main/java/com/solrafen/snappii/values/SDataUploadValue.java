package com.solrafen.snappii.values;

import java.util.HashMap;

/**
 * A file of records to upload into a data source.
 */
public class SDataUploadValue extends SFileValue {
    private String documentType;
    private String addType;
    /**
     * Created here and only replaced by copyTo, so it is never null.
     */
    private HashMap<String, String> fieldsMapping = new HashMap<>();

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

    /**
     * The local file chosen for upload.
     */
    public String getLoadedPath() {
        // The upload file is the file value's own path, not a separate field.
        return getPath();
    }

    /**
     * Which column of the file goes to which data source field: {fieldId: column}.
     */
    public HashMap<String, String> getFieldsMapping() {
        return fieldsMapping;
    }

    protected final void copyTo(SDataUploadValue dest) {
        super.copyTo(dest);
        dest.documentType = documentType;
        dest.addType = addType;
        // A fresh map, so editing the clone's mapping leaves this value's untouched. Keys and
        // values are strings, so a shallow copy is enough.
        dest.fieldsMapping = new HashMap<>(fieldsMapping);
    }

    @Override
    public SDataUploadValue clone(String controlId) {
        SDataUploadValue clone = new SDataUploadValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
