package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.values.SFormValue;

/**
 * Would fill the form's PDF documents before they are sent. This build has no PDF filling, so
 * the submission stops here with an error and stays unfinished.
 */
class PreparePdfDocumentTask extends PrepareTask {

    PreparePdfDocumentTask(SFormValue formValue) {
        super(formValue);
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("PDF documents can't be filled in this build");
    }
}
