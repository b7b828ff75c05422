/*
 * Starts the system's content picker for one openable file and registers the request with the
 * activity result bus, keyed by the control's id. getMimeType narrows the picker by turning the
 * input's document type into a MIME type through the platform's extension table, and execute uses
 * it when building the intent. When no app can handle the picker, the failure is logged and the
 * user gets a short toast instead of a crash.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

import timber.log.Timber;

/**
 * Picks the file of records to upload, of the button's document type; the file comes back to the
 * button's view through the activity result bus ("activityResultType" = "dataUpload").
 */
public class DataUploadButtonListener implements Executor {
    private final Context context;
    private final SView view;
    private final Control control;
    private final SFormValue formValue;

    public DataUploadButtonListener(Context context, SView view, Control control, SFormValue formValue) {
        this.context = context;
        this.view = view;
        this.control = control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(getMimeType());
        // The bundle carries the control id and the result type, and the request code from
        // generateRequestCode ties the returned pick to this bundle.
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "dataUpload");
        try {
            ((Activity) context).startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(bundle));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No file pickers found on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The type of the button's document type taken as a file extension ("csv"), or any type.
     */
    private String getMimeType() {
        // Only a FileUploadInput has a document type; any other control leaves it null and so gets
        // the wildcard.
        String documentType = control instanceof FileUploadInput ? ((FileUploadInput) control).getDocumentType() : null;
        String mimeType = StringUtils.isBlank(documentType) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(documentType.toLowerCase(Locale.ROOT));
        return mimeType != null ? mimeType : "*/*";
    }
}
