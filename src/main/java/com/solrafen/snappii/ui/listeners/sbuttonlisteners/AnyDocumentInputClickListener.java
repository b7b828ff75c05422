/*
 * Starts the system document picker for any openable file from the given context, which must be an
 * Activity. The request code comes from the activity result bus for a bundle naming the input's
 * control and the "chooseDocument" result type, so the result can be routed back to that input. A
 * missing picker is logged and shown as a toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SDocumentInputView;

import timber.log.Timber;

/**
 * Picks a document of any type through the document providers; the document comes back to the
 * input's view through the activity result bus ("activityResultType" = "chooseDocument").
 */
public class AnyDocumentInputClickListener implements Executor {
    private final Context context;
    private final DocumentUploadInput input;
    private final SDocumentInputView view;

    public AnyDocumentInputClickListener(Context context, DocumentUploadInput input, SDocumentInputView view) {
        this.context = context;
        this.input = input;
        this.view = view;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Only documents that can be opened as a stream are offered.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted.
        intent.setType("*/*");
        SBundle bundle = new SBundle(input.getControlId());
        // Marks which kind of pick this request was, alongside the control id.
        bundle.getBundle().putString("activityResultType", "chooseDocument");
        try {
            ((Activity) context).startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(bundle));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No document pickers found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
