/*
 * An entry of a ChooseActionListener menu with a localised title. It starts a gallery pick from
 * the given context, which must be an Activity. The request code comes from the activity result
 * bus for a bundle naming the control and the "chooseFromLibrary" result type, so the picked image
 * can be routed back to that control's view. A missing gallery is logged and shown as a toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * Picks a photo from the device's gallery; the picked image comes back to the control's view
 * through the activity result bus ("activityResultType" = "chooseFromLibrary").
 */
public class ChooseFromLibraryListener implements ChooseActionListener.Action {
    private final Context context;
    private final Control control;

    public ChooseFromLibraryListener(Context context, Control control) {
        this.context = context;
        this.control = control;
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("chooseFromLibraryButton", "Choose from library");
    }

    @Override
    public void execute() {
        // ACTION_PICK on the external images collection lets the user pick one image from the
        // media store.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "chooseFromLibrary");
        try {
            ((Activity) context).startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(bundle));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No galleries found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
