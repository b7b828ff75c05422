package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * Uploads a file of records into a data source ("DataUploadButton"): "documentType" is the kind
 * of file, "addType" whether its rows are added to or replace the records.
 */
public class FileUploadInput extends FormInput {
    private String documentType;
    private String addType;

    public FileUploadInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        if (json.has("documentType")) {
            documentType = json.get("documentType").getAsString();
        }
        if (json.has("addType")) {
            addType = json.get("addType").getAsString();
        }
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getAddType() {
        return addType;
    }
}
