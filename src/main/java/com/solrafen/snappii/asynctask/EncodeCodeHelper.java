/*
 * Encodes barcode data from intent extras into a PNG file in the app's codes storage and copies
 * the result into an SCodeValue. encodeFrom(Bundle) makes the target file and calls the scanner
 * encoder. The private overload fills the value, and encodeFromAsync wraps that in an AsyncTask
 * that shows a progress dialog and reports to an AsyncHandler.
 */
package com.solrafen.snappii.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.scanner.BarCodeResult;
import com.solrafen.snappii.scanner.ScannerResultDecoder;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCodeValue;

import java.io.File;
import java.io.IOException;

public class EncodeCodeHelper {
    private static String TAG = EncodeCodeHelper.class.getCanonicalName();

    private EncodeCodeHelper() {
    }

    /**
     * Returns null when no temp file can be made. A width or height of 0 gives the code's own
     * smallest size.
     */
    public static BarCodeResult encodeFrom(Bundle extras, int width, int height) throws IOException {

        // The file name is the current time in milliseconds followed by ".png".
        File tempFile = InternalStorageProvider.getInstance().getAppStorage().codes()
                .newFile(System.currentTimeMillis() + ".png");
        if (tempFile == null)
            return null;

        String path = tempFile.getPath();

        return ScannerResultDecoder.encoder().encode(extras, width, height, path);
    }

    /**
     * The value is changed only when the encoder gives a result with a bitmap path and the value
     * is non-null; in every other case it is left as it was.
     */
    private static void encodeFrom(final SCodeValue value, Intent intent, int width, int height) throws IOException {
        BarCodeResult barCodeResult = encodeFrom(intent.getExtras(), width, height);
        if (barCodeResult != null && barCodeResult.getBitmapPath() != null && value != null) {
            value.setEmpty(false);
            value.setTextValue(barCodeResult.getCodeData());
            value.setPath(barCodeResult.getBitmapPath());
            value.setQrCode(barCodeResult.isQrCode());
        }
    }

    /**
     * The returned task is not started here; the caller must execute it. Its String result is
     * always null and is not used.
     */
    public static AsyncTask<Void, Void, String> encodeFromAsync(final Context context, final AsyncHandler<SCodeValue> handler, final SCodeValue value, final Intent data, final int width, final int height) {
        return new AsyncTask<Void, Void, String>() {

            // Per-task state: the dialog is set on the UI thread before the work runs, and the
            // error is set in the background and read in onPostExecute.
            ProgressDialog dialog = null;
            IOException error = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Shows an indeterminate dialog with an empty title. If showing it fails, the
                    // failure is logged and the task goes on without a dialog.
                    dialog = ProgressDialog.show(context, "",
                            Utils.getLocalString("loadingLabel"), true);
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    encodeFrom(value, data, width, height);
                } catch (IOException e) {
                    // IO failures are printed and kept, so the handler gets onError.
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (dialog != null) {
                    try {
                        // Dismiss failures are logged so that the handler is still called.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.w(TAG, e.toString());
                    }
                }
                if (handler == null)
                    return;
                // onSuccess is called even when nothing was encoded; callers must check the value
                // themselves. An IO failure goes to onError instead.
                if (error != null) {
                    handler.onError(error);
                } else {
                    handler.onSuccess(value);
                }
            }
        };
    }
}
