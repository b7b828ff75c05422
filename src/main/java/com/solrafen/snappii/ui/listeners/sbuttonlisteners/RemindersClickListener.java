/*
 * Runs the inherited form button action only after the boot-completed and wake-lock permissions
 * are granted. The context must be an `RxPermissionDispatcherActivity`, since the permission
 * dispatcher is built from it.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class RemindersClickListener extends SFormButtonClick {

    private final Context context;

    public RemindersClickListener(Context context, Control control, SFormValue parentValue) {
        super(control, parentValue);
        this.context = context;
    }


    @Override
    public void execute() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .request(Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK)
                .subscribe(
                        (accepted) -> {
                            // Only when the permissions are granted does the base class action
                            // run; otherwise a toast explains the refusal.
                            if (accepted) {
                                super.execute();
                            } else {
                                Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                );
    }
}
