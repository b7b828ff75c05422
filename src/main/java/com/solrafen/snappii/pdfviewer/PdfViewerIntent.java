package com.solrafen.snappii.pdfviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * An intent that shows a local PDF in an external viewer, the file shared through the app's
 * FileProvider.
 */
public class PdfViewerIntent {

    /**
     * Only static use; no instances.
     */
    private PdfViewerIntent() {
    }

    public static Intent create(Context context, String path, String authority) {
        // authority must match a FileProvider declared for the app whose paths cover this file.
        // Otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Lets the viewer read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
