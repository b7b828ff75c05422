/*
 * Holds a document upload input's settings: the fields for the document's URL and image, the cloud
 * storage name, the import flag, the document type and how help is shown. The constructor takes
 * only the button. Every other value arrives later through its setter.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.HelpMessageMode;

/**
 * Adds a document (a PDF or any file) to the form and uploads it.
 */
public class DocumentUploadInput extends FormInput {

    /**
     * INVALID is the starting value of documentType, so a caller that never sets a type reads
     * INVALID rather than null.
     */
    public enum DocumentType {
        PDF, ANY, INVALID
    }

    /**
     * Both field ids start as FieldId.EMPTY, so getUrlFieldId returns EMPTY, not null, until a
     * setter replaces it.
     */
    private FieldId urlFieldId = FieldId.EMPTY;
    private FieldId imageFieldId = FieldId.EMPTY;
    private String cloudStorage;
    private boolean useForImport;
    private DocumentType documentType = DocumentType.INVALID;
    private boolean showActionForAddedElements;
    private HelpMessageMode helpMessageMode;
    private String helpMessageUrl;

    public DocumentUploadInput(SnappiiButton button) {
        super(button);
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public void setCloudStorage(String cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public void setUseForImport(boolean useForImport) {
        this.useForImport = useForImport;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setShowActionForAddedElements(boolean showActionForAddedElements) {
        this.showActionForAddedElements = showActionForAddedElements;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }
}
