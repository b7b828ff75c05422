package com.solrafen.snappii.asynctask;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.pdfviewer.PdfViewerIntent;
import com.solrafen.snappii.storage.InternalStorageProvider;

import java.io.File;

import timber.log.Timber;

/**
 * Saves a PDF into the cached downloads folder and, if asked to, opens it in an external viewer
 * through a FileProvider URI.
 */
public class PDFDownloadTask extends FileDownloadTask {

    private boolean showPDFAfterDownload = false;

    /**
     * Download PDF and save to downloads directory under a name made from its URL.
     *
     * @param context                Link to context.
     * @param url                    Address of the PDF.
     * @param cached                 Should this file be cached?
     * @param showPDFAfterDownload   Should the activity to view PDF be shown
     */
    public PDFDownloadTask(Context context, String url, boolean cached, boolean showPDFAfterDownload) {
        super(context, url, cached);
        setDst(InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf"));
        this.showPDFAfterDownload = showPDFAfterDownload;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (showPDFAfterDownload && file != null) {
            Intent intent = PdfViewerIntent
                    .create(context, file.getAbsolutePath(), "com.snappii_corp.equipment_inventory_app.fileprovider");
            // Checking resolveActivity first stops startActivity from throwing when no app can
            // handle the intent.
            if (intent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent);
            else {
                Timber.e("No PDF viewers found on device");
                Toast.makeText(context, "No PDF viewers found on device", Toast.LENGTH_LONG).show();
            }
        }
    }
}
