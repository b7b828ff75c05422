package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a file of records into a data source ("DataUploadButton"): "documentType" is the kind
 * of file, "addType" whether its rows are added to or replace the records of the data source
 * "dataSourceId".
 */
public class FileUploadInput extends FormInput {
    /**
     * documentType and addType stay null when their keys are absent.
     */
    private String documentType;
    private String addType;
    /**
     * 0 when the definition gives no "dataSourceId".
     */
    private int dataSourceId;
    /**
     * Final and filled only by the constructor. It is empty when "fieldsMapping" is absent, and
     * the getter returns this same list.
     */
    private final List<DataMapping> fieldsMappings = new ArrayList<>();

    public FileUploadInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        if (json.has("documentType")) {
            documentType = json.get("documentType").getAsString();
        }
        if (json.has("addType")) {
            addType = json.get("addType").getAsString();
        }
        if (json.has("dataSourceId")) {
            dataSourceId = json.get("dataSourceId").getAsInt();
        }
        // each mapping: a formula of the form ("inputField") for a data source field
        if (json.has("fieldsMapping")) {
            for (JsonElement element : json.getAsJsonArray("fieldsMapping")) {
                DataMapping mapping = new DataMapping();
                // Each entry needs both keys. A missing one makes get return null, and the chained
                // call then throws a NullPointerException.
                mapping.setInputFieldId(element.getAsJsonObject().get("inputField").getAsString());
                // The data source field comes wrapped in angle brackets, and every bracket is
                // removed, so "<price>" becomes "price".
                mapping.setFieldId(element.getAsJsonObject().get("dataSourceField").getAsString().replace("<", "").replace(">", ""));
                fieldsMappings.add(mapping);
            }
        }
    }

    public String getDocumentType() {
        return documentType;
    }

    public List<DataMapping> getFieldsMappings() {
        return fieldsMappings;
    }

    public String getAddType() {
        return addType;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }
}
