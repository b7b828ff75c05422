/*
 * Takes a document picked on the device and keeps it as a file in app storage. readResult copies
 * the result's data URI under this control's id, using "pdf" as the extension for a PDF input and
 * the picked name's extension otherwise. show draws one fixed document icon for any non-empty
 * value. clear passes an empty value to onUserValue, so clearing is reported the same way as a new
 * pick.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.net.Uri;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SPdfDocumentValue;

import java.io.File;

/**
 * Document input: a picked document comes back as the result's data URI and is copied into the
 * app's storage; a PDF input keeps an SPdfDocumentValue.
 */
public class SDocumentInputView extends SDeviceInputView<SDocumentValue> implements SCanBeCleared {
    private final DocumentUploadInput control;

    public SDocumentInputView(Context context, DocumentUploadInput control) {
        super(context);
        this.control = control;
        setControlId(control.getControlId());
    }

    @Override
    protected void show(SDocumentValue value) {
        if (value == null || value.isEmpty()) {
            hideImage();
        } else {
            // The same icon appears for every non-empty document; the file's content is not
            // rendered.
            setImageResource(R.drawable.document_pdf);
        }
    }

    @Override
    protected SDocumentValue readResult(SBundle bundle) {
        if (bundle.getData() == null || bundle.getData().getData() == null) {
            return null;
        }
        Uri uri = bundle.getData().getData();
        // A PDF input always copies to a ".pdf" file, whatever name the picked document has.
        boolean pdf = control.getDocumentType() == DocumentUploadInput.DocumentType.PDF;
        String ext = pdf ? "pdf" : FileUtils.getFileExtension(FileUtils.getFilenameFromUri(getContext(), uri));
        File file = FileUtils.resolveContent(getContext(), getControlId(), ext, uri);
        // When the copy fails, null is returned and the current value stays as it was.
        if (file == null) {
            return null;
        }
        SDocumentValue value = newValue();
        value.setPath(file.getAbsolutePath());
        value.setEmpty(false);
        return value;
    }

    @Override
    public void clear() {
        SDocumentValue value = newValue();
        value.setEmpty(true);
        onUserValue(value);
    }

    private SDocumentValue newValue() {
        // The value class follows the control's document type, so picking and clearing produce
        // values of the same class.
        SDocumentValue value = control.getDocumentType() == DocumentUploadInput.DocumentType.PDF
                ? new SPdfDocumentValue() : new SDocumentValue();
        value.setControlId(getControlId());
        return value;
    }
}
