package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Runs an action that reads or writes shared storage once the storage permission is granted.
 * From Android 11 the permission no longer gives that access and the action runs at once.
 */
class WriteExternalStoragePermissionHelper {

    /**
     * Only static use, so there are no instances.
     */
    private WriteExternalStoragePermissionHelper() {
    }

    /**
     * The context must be an RxPermissionDispatcherActivity. A denial drops the action silently,
     * and the toast shows only when the permission is missing from the manifest.
     */
    static void checkPermission(Context context, Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            action.run();
            return;
        }
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestReport(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(report -> {
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.isAllPermissionsGranted()) {
                        action.run();
                    }
                });
    }
}
