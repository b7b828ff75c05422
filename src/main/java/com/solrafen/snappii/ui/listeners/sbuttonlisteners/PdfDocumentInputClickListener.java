/*
 * Routes a click on a document input by its current value: with no value it goes straight to the
 * picker, otherwise a three-item dialog offers open, pick and clear. pick asks for a PDF through a
 * chooser titled with the input's title and registers the request with the activity result bus
 * under the input's control id. open builds a viewer intent for the stored path and starts it only
 * when some app can handle it.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.pdfviewer.PdfViewerIntent;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDocumentValue;

import timber.log.Timber;

/**
 * A PDF document input: an empty one opens the system's PDF picker; a filled one offers to open,
 * replace or clear its PDF. The picked file comes back to the view.
 */
public class PdfDocumentInputClickListener implements Executor {
    private final Context context;
    private final DocumentUploadInput input;
    private final SDocumentInputView view;

    public PdfDocumentInputClickListener(Context context, DocumentUploadInput input, SDocumentInputView view) {
        this.context = context;
        this.input = input;
        this.view = view;
    }

    @Override
    public void execute() {
        final SDocumentValue value = view.getValue();
        // A null value counts as empty, so a fresh input skips the dialog.
        if (value == null || value.isEmpty()) {
            pick();
            return;
        }
        String[] items = {Utils.getLocalString("openButton", "Open"), Utils.getLocalString("selectButton", "Select"),
                Utils.getLocalString("clearButton", "Clear")};
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    // which is the tapped item's index in items: 0 Open, 1 Select, 2 Clear; the
                    // array order and these branches must stay in step.
                    if (which == 0) {
                        // value was captured before the dialog was shown, so Open uses the path
                        // the input had at that moment.
                        open(value.getPath());
                    } else if (which == 1) {
                        pick();
                    } else {
                        view.clear();
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(input.getControlId()));
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, input.getTitle()), requestCode);
    }

    private void open(String path) {
        Intent intent = PdfViewerIntent.create(context, path, "com.snappii_corp.equipment_inventory_app.fileprovider");
        // The resolve check means a missing viewer gives a toast instead of an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Timber.e("No PDF viewers found on device");
            Toast.makeText(context, "No PDF viewers found on device", Toast.LENGTH_LONG).show();
        }
    }
}
