/*
 * Choice action that takes a photo. execute asks for the camera permission through
 * RxPermissionDispatcher; once it is granted, startCamera launches an ACTION_IMAGE_CAPTURE intent
 * that writes into a new file. The control id and the file path go into an SBundle, and
 * ActivityResultBus turns that bundle into the request code, so the result can be routed back to
 * the control.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;
import timber.log.Timber;

/**
 * Takes a photo with the camera app into a new file of the app's media folder; the file's path
 * comes back to the control's view with the result (bundle key "path", activityResultType
 * "takePhoto").
 */
public class TakePhotoListener implements ChooseActionListener.Action {
    private final Context context;
    private final Control control;

    public TakePhotoListener(Context context, Control control) {
        this.context = context;
        this.control = control;
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("takePhotoButton", "Take photo");
    }

    @Override
    public void execute() {
        // The context must be an RxPermissionDispatcherActivity here and an Activity in
        // startCamera; any other context makes these casts fail.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestReport(Manifest.permission.CAMERA)
                .subscribe(report -> {
                    // If CAMERA is missing from the manifest a toast says so; a denied permission
                    // does nothing.
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.isAllPermissionsGranted()) {
                        startCamera();
                    }
                });
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This check runs before the file is created, so no file is made when no camera app
        // exists.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Timber.e("No cameras found on device");
            Toast.makeText(context, "No cameras found on device", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is named by the current time in milliseconds, so two taps within the same
        // millisecond would get the same name.
        File file = InternalStorageProvider.getInstance().getAppStorage().media().newFile(System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.convertUriForFileProvider(context, file));
        // The camera app writes into the content URI given as EXTRA_OUTPUT, and this flag grants
        // it write access to that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "takePhoto");
        // The path is stored with the request so that the result handler knows which file the
        // photo was written to.
        bundle.getBundle().putString("path", file.getAbsolutePath());
        ((Activity) context).startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(bundle));
    }
}
