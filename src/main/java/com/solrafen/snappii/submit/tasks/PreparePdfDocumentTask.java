package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SValue;

/**
 * Makes the form's PDF documents ready to be sent: a PDF still on the device is uploaded to the
 * app's storage and its link put in its value, also when the form's actions are local (and the
 * other files stay on the device). An empty document input is left as it is.
 */
class PreparePdfDocumentTask extends PrepareUploadFilesTask {

    PreparePdfDocumentTask(SFormValue formValue, Integer dbAppId, int userId) {
        super(formValue, dbAppId, userId);
    }

    @Override
    protected boolean isToUpload(SValue value) {
        // Only PDF documents are uploaded here. Other file values keep their device paths, and
        // empty inputs are skipped by the base class.
        return value instanceof SPdfDocumentValue;
    }
}
