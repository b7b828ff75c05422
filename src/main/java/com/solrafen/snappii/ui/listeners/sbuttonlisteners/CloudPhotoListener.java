/*
 * A ChooseActionListener entry that asks any content app for one image, through a chooser titled
 * like the entry, from the given context, which must be an Activity. The request code comes from
 * the activity result bus for a bundle naming the control and the "cloudPhoto" result type, so the
 * image can be routed back to that control's view. A failure to start is logged and shown as a
 * toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * Picks a photo through the document providers, which include cloud storage apps; the image comes
 * back to the control's view through the activity result bus ("activityResultType" = "cloudPhoto").
 */
public class CloudPhotoListener implements ChooseActionListener.Action {
    private final Context context;
    private final String controlId;

    public CloudPhotoListener(Context context, String controlId) {
        this.context = context;
        this.controlId = controlId;
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("cloudPhotoButton", "From cloud storage");
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        SBundle bundle = new SBundle(controlId);
        bundle.getBundle().putString("activityResultType", "cloudPhoto");
        // createChooser shows the app list on every pick rather than going to a default app.
        try {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, getTitle()),
                    ActivityResultBus.getInstance().generateRequestCode(bundle));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No storage apps found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
