/*
 * Walks the form value's values and, for each non-empty one that isToUpload accepts, passes its
 * path to the shared requestor's uploadFileIfNeeded together with "submissions", the user id, the
 * app id and a content type picked from the value's class. A non-null URL that comes back replaces
 * the path in place, so actions that run later read the link. Subclasses narrow the set by
 * overriding isToUpload. A NetworkException is rethrown unchecked and ends the loop: values after
 * the failing one keep their device paths, while values before it keep their new URLs.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

/**
 * Uploads the files of the form (photos, audio, video, documents) that are still on the device,
 * and puts their uploaded URLs in their values, so that remote actions send links.
 */
class PrepareUploadFilesTask extends PrepareTask {
    private final Integer dbAppId;
    private final int userId;

    PrepareUploadFilesTask(SFormValue formValue, Integer dbAppId, int userId) {
        super(formValue);
        this.dbAppId = dbAppId;
        this.userId = userId;
    }

    @Override
    public void run() {
        for (SValue value : getFormValue().getValues()) {
            // Empty values are skipped. The cast below depends on isToUpload accepting only
            // SFileValue instances.
            if (isToUpload(value) && !value.isEmpty()) {
                SFileValue file = (SFileValue) value;
                try {
                    String url = NewSnappiiRequestor.getSharedInstance().uploadFileIfNeeded(file.getPath(), "submissions",
                            contentType(file), null, userId, dbAppId);
                    // A null URL leaves the value's path as it was.
                    if (url != null) {
                        file.setPath(url);
                    }
                } catch (NetworkException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    protected boolean isToUpload(SValue value) {
        return value instanceof SFileValue;
    }

    private static ContentType contentType(SFileValue value) {
        // The checks run in order, so code values are sent as images, and any other file value
        // gets UNKNOWN.
        if (value instanceof SImageValue || value instanceof SCodeValue) {
            return ContentType.IMAGE;
        } else if (value instanceof SAudioValue) {
            return ContentType.AUDIO;
        } else if (value instanceof SVideoValue) {
            return ContentType.VIDEO;
        }
        return ContentType.UNKNOWN;
    }
}
