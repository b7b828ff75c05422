/*
 * Lets the user pick a location for a location input, or replace or clear one already set.
 * `execute` hides the keyboard, runs the location provider's check, then opens the picker directly
 * if the input is empty or a choose/clear menu if not. The picker is `LocationInActivity`, started
 * for a result under a request code from `ActivityResultBus`, seeded with the current coordinates
 * and map type. The context must be both an `Activity` and an `RxPermissionDispatcherActivity`,
 * since it is cast to each.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.ui.activities.LocationInActivity;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SLocationInputView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SLocationValue;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.LinkedHashMap;
import java.util.Map;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class LocationInputClickListener implements Executor {
    private final LocationInput locationInput;

    private final SLocationInputView inputView;

    private final Context context;

    public LocationInputClickListener(Context context, LocationInput locationInput, SLocationInputView inputView) {
        this.context = context;
        this.locationInput = locationInput;
        this.inputView = inputView;
    }

    @Override
    public void execute() {
        Utils.hideKeyboard(context, inputView);

        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy()
                .checkLocation((RxPermissionDispatcherActivity) context)
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean granted) {
                        // Only whether the input already holds a value decides between the picker
                        // and the menu.
                        if (inputView.isEmpty()) {
                            selectLocation();
                        } else {
                            editLocation();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failed check is only logged; no picker or menu opens.
                        Timber.e(e);
                    }
                });
    }

    private void selectLocation() {
        SBundle bundle = new SBundle(locationInput.getControlId());
        sendIntent(getIntentChooseLocation(bundle), bundle);
    }

    private void editLocation() {
        String chooseLocationName = Utils.getLocalString("getLocation", "Choose location");
        String clearButtonName = Utils.getLocalString("clearButton");
        // `LinkedHashMap` keeps insertion order, so the `items` array lists labels in the same
        // order and a tapped index maps back to its identifier: index 1 gives the clear label,
        // then "clearButton". If both localized labels were equal, the map would keep one entry
        // and the menu would show one item.
        final Map<String, String> actionList = new LinkedHashMap<>();
        actionList.put(chooseLocationName, "chooseLocation");
        actionList.put(clearButtonName, "clearButton");
        final String[] items = actionList.keySet().toArray(new String[actionList.size()]);
        try {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String actionIdentifier = actionList.get(items[which]);
                    onActionClick(actionIdentifier);
                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setItems(items, listener)
                    .setOnCancelListener(cancelListener)
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void onActionClick(String actionIdentifier){
        // Identifier matching neither case does nothing.
        switch (actionIdentifier){
            case "chooseLocation":
                selectLocation();
                break;
            case "clearButton":
                clear();
                break;
        }
    }

    private Intent getIntentChooseLocation(SBundle bundle) {
        Intent intent = new Intent(context, LocationInActivity.class);
        SLocationValue value = inputView.getValue();
        if (value != null) {
            intent.putExtra("longitude", value.getLongitude());
            intent.putExtra("latitude", value.getLatitude());
        }
        // -1 means no map type, so the extra is sent only for other values.
        if (inputView.getMapType() != -1) {
            intent.putExtra("mapType", inputView.getMapType());
        }
        // Tags the bundle, which `sendIntent` registers with the result bus, as a chooseLocation
        // result.
        bundle.getBundle().putString("activityResultType", "chooseLocation");
        return intent;
    }

    private void clear(){
        inputView.onClearInput();
    }

    private void sendIntent(Intent intent, SBundle bundle) {
        // Request code comes from the bus for this bundle, so the activity result can be routed
        // back to this input's control id.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
