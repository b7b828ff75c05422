/*
 * Lets the user pick a phone contact for a control. execute asks for the contacts read permission
 * through RxPermissionDispatcher, and onPermissionResult handles each result. A permission missing
 * from the manifest shows an error toast, and a grant starts the contact picker. A denial shows an
 * explanation with a settings button only when the platform says a rationale should be shown.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.PermissionResult;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class SelectContactListener implements Executor {
	private String controlId;
	private Context context;

	public SelectContactListener(Context context, String controlId) {
		this.controlId = controlId;
		this.context = context;
	}

	@Override
	public void execute() {
		// The context must be an RxPermissionDispatcherActivity, and each emitted result for the
		// permission is handled separately.
		new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
				.requestPermissionResultEach(Manifest.permission.READ_CONTACTS)
				.subscribe(this::onPermissionResult);
	}

	private void onPermissionResult(PermissionResult permissionResult) {
		if (!permissionResult.isContainsInManifest()) {
			Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
		} else if (permissionResult.isGranted()) {
			startIntent();
		} else {
			if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
				doShowRationale();
			}
		}
	}

	private void doShowRationale() {
		String notNowCaption = Utils.getLocalString("cancelButton", "Cancel");
		String settingsCaption = Utils.getLocalString("settingsButton", "Settings");
		String description = "Contacts permission is needed to reed the contact";
		PermissionDialog.Builder.withContext(context)
				.setMessage(description)
				.setOpenSettingsButton(settingsCaption)
				.setNegativeButtonText(notNowCaption)
				.build()
				.showExplanation();
	}

	/**
	 * Opens the system contact picker. The result reaches the activity under a request code
	 * generated from a bundle holding the control id, which ties it back to this control.
	 */
	private void startIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		SBundle sBundle = new SBundle(controlId);
		int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
