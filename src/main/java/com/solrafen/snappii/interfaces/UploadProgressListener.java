package com.solrafen.snappii.interfaces;

/**
 * Told how far a file upload has got.
 */
public interface UploadProgressListener {

    void onProgress(long bytesSent, long bytesTotal);
}
