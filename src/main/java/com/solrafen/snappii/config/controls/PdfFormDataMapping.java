package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * A field of a PDF form ("inputField") and the data source field it is submitted to
 * ("dataSourceField"); "_dontuse_" leaves the field out.
 */
public class PdfFormDataMapping {
    private String inputFieldId;
    private String fieldId;
    private String fieldType;

    public static PdfFormDataMapping fromJson(JsonObject json) {
        PdfFormDataMapping mapping = new PdfFormDataMapping();
        // Both keys must be present; for a missing key get returns null and this call throws.
        mapping.inputFieldId = json.get("inputField").getAsString();
        // Every '<' and '>' is removed, so "<_dontuse_>" becomes "_dontuse_", which dontUse
        // matches.
        mapping.fieldId = json.get("dataSourceField").getAsString().replace("<", "").replace(">", "");
        return mapping;
    }

    public boolean dontUse() {
        return "_dontuse_".equals(fieldId);
    }

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
