/*
 * Opens a PDF from a URL, using a cached copy when there is one. If the cache file for the URL
 * exists it goes to a PDF viewer intent. Otherwise it is downloaded when the device is connected,
 * and the button view is refreshed afterwards. Offline without a cached copy, an error dialog is
 * shown.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.asynctask.PDFDownloadTask;
import com.solrafen.snappii.pdfviewer.PdfViewerIntent;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SPDFButtonView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import timber.log.Timber;

public class PDFRunListener implements Executor {
    private String url;
    private Context context;
    private SView view;

    public PDFRunListener(Context context, String url, SView sView) {
        this.url = url;
        this.context = context;
        this.view = sView;
    }

    @Override
    public void execute() {
        // Cache file is derived from the URL and may not exist yet; its existence selects the
        // branch below.
        File file = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf", 2);
        ((SPDFButtonView) view).getValue().setPdfUrl(url);

        if (file.exists()) {
            // Third argument is the file provider authority used to share the file with the
            // viewer.
            Intent intent = PdfViewerIntent.create(context, file.getAbsolutePath(), "com.snappii_corp.equipment_inventory_app.fileprovider");
            // Null from `resolveActivity` means no installed app handles the intent, so a toast is
            // shown instead of starting it.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Timber.e("No PDF viewers found on device");
                Toast.makeText(context, "No PDF viewers found on device", Toast.LENGTH_LONG).show();
            }
        } else {
            if (Utils.isConnected()) {
                // Once the download task finishes, the PDF button view is refreshed so it can
                // reflect the downloaded file.
                new PDFDownloadTask(context, url, true, true) {
                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        if (view instanceof SPDFButtonView) {
                            ((SPDFButtonView) view).refresh();
                        }
                    }
                }.execute();
            } else {
                // Offline with no cached copy, only an error dialog is shown; its OK button just
                // closes it.
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(Utils.getLocalString("alertErrorTitle", "Error"));
                alertDialog.setMessage(Utils.getLocalString("pdfLoadingErrorMessage", "Can't download PDF."));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
