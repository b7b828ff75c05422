/*
 * Starts a barcode or QR scanner for a code input control after asking for CAMERA and VIBRATE
 * through RxPermissionDispatcher. The scanner intent uses the front camera if the control asks for
 * it, and QR or barcode mode by the control's type. It is launched for result with a request code
 * from ActivityResultBus tied to the control id, so the scanned value is handled where that result
 * arrives. If no app can take the intent, a toast reports it.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.scanner.ScannerIntentBuilder;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class CodeInputClickListener implements Executor {

    /**
     * Cast to RxPermissionDispatcherActivity and Activity below, so it must be such an activity.
     */
    private final Context context;
    private final CodeInput codeInput;

    public CodeInputClickListener(Context context, CodeInput codeInput) {
        this.context = context;
        this.codeInput = codeInput;
    }

    @Override
    public void execute() {
        startScanner();
    }

    private void startScanner() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(report -> {
                    // A permission missing from the manifest shows a toast, full grant opens the
                    // scanner, and a denial shows the rationale only when Android asks for one for
                    // CAMERA; otherwise nothing more happens.
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else
                        if (report.isAllPermissionsGranted()) {
                            startIntent();
                        } else
                            if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                                doShowRationale();
                            }
                });
    }

    private void startIntent() {
        ScannerIntentBuilder builder = new ScannerIntentBuilder(context);
        if (codeInput.isUseFrontCamera()) {
            builder.useFrontCamera();
        }
        // Exactly one mode is set: QR when the control is a QR code, barcode in every other case.
        if (codeInput.isQRCode()) {
            builder.qrMode();
        } else {
            builder.barMode();
        }

        Intent intent = builder.build();
        // The builder may return null, and an intent no app resolves would make
        // startActivityForResult throw, so both cases fall to the toast.
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            SBundle sBundle = new SBundle(codeInput.getControlId());
            // The request code carries this control id so the scan result can be matched back to
            // this input.
            int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            Timber.e("No scanners found on device");
            Toast.makeText(context, "No scanners found on device", Toast.LENGTH_SHORT).show();
        }
    }

    private void doShowRationale() {
        PermissionDialog.Builder.withContext(context)
                .setMessage("Camera permission is needed to use the scanner")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

}
