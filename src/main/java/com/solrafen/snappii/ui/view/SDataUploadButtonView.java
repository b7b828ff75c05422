/*
 * Uploads a picked file of records into the data source of this control. onActivityResult claims
 * only results carrying this control's id and the type "dataUpload". upload copies the picked
 * content into app storage and wraps it in an SDataUploadValue with the control's document type,
 * add type and field mappings. The value goes through the requestor, and a long toast shows either
 * the success text or the error's message.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDataUploadValue;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Data upload button: a tap picks the file of records (DataUploadButtonListener); the picked file
 * comes back here ("dataUpload"), is copied into the app's storage and uploaded into the button's
 * data source, and the user is told the server's answer.
 */
public class SDataUploadButtonView extends SCustomButtonView<SDataUploadValue, FileUploadInput> implements WaitActivityResult {
    /**
     * May be null; in that case upload falls back to the shared requestor each time it runs.
     */
    private final NewSnappiiRequestor requestor;

    public SDataUploadButtonView(Context context, FileUploadInput control, NewSnappiiRequestor requestor) {
        super(context, control);
        this.requestor = requestor;
    }

    /**
     * A picked file for this button is uploaded; a cancelled pick is taken and uploads nothing.
     */
    @Override
    public boolean onActivityResult(SBundle bundle) {
        // A result for another control or of another type returns false and is left unhandled
        // here.
        if (!StringUtils.equals(getControlId(), bundle.getControlId())
                || !"dataUpload".equals(bundle.getBundle().getString("activityResultType"))) {
            return false;
        }
        // Only RESULT_OK with a data URI is uploaded. A cancelled pick, or one without a URI,
        // still returns true, so the result counts as handled.
        if (bundle.getResultCode() == Activity.RESULT_OK && bundle.getData() != null && bundle.getData().getData() != null) {
            upload(bundle.getData().getData());
        }
        return true;
    }

    private void upload(Uri uri) {
        // The extension is taken from the picked file's name, so the copy keeps that file type.
        String ext = FileUtils.getFileExtension(FileUtils.getFilenameFromUri(getContext(), uri));
        File file = FileUtils.resolveContent(getContext(), getControlId(), ext, uri);
        // If the content could not be copied, nothing is uploaded and no message is shown.
        if (file == null) {
            return;
        }
        FileUploadInput control = getControl();
        SDataUploadValue value = new SDataUploadValue(getControlId());
        value.setPath(file.getAbsolutePath());
        value.setDocumentType(control.getDocumentType());
        value.setAddType(control.getAddType());
        // Each mapping links a data-source field id to the uploaded file's field id.
        for (DataMapping mapping : control.getFieldsMappings()) {
            value.getFieldsMapping().put(mapping.getFieldId(), mapping.getInputFieldId());
        }
        // Marked non-empty because the value now holds a file path.
        value.setEmpty(false);
        NewSnappiiRequestor snappiiRequestor = requestor != null ? requestor : NewSnappiiRequestor.getSharedInstance();
        snappiiRequestor.uploadDataToDatasource(value, control.getDataSourceId(), new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                showMessage(Utils.getLocalString("dataUploaded", "The records are uploaded."));
            }

            @Override
            public void onError(Exception exception) {
                Timber.e(exception);
                // A null or blank exception message falls back to the localized generic error
                // text.
                showMessage(StringUtils.defaultIfBlank(exception.getMessage(), Utils.getLocalString("error_app_internal", "Error.")));
            }
        });
    }

    private void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
