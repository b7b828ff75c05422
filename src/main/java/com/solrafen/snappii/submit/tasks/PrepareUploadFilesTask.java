package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.values.SFormValue;

/**
 * Would upload the form's files before a remote action sends their links. This build has no
 * upload for submissions, so the submission stops here with an error and stays unfinished.
 */
class PrepareUploadFilesTask extends PrepareTask {

    PrepareUploadFilesTask(SFormValue formValue, Integer dbAppId, int userId) {
        super(formValue);
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("File upload of submissions is not available");
    }
}
