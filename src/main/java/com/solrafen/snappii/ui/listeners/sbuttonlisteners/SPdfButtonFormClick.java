/*
 * Opens a PDF form from a button, with an extra path for forms whose template is imported from
 * another app. For other PDF controls, execute simply runs the inherited SFormButtonClick
 * behaviour. For imported forms the template is cleared. The user then either reopens a saved form
 * that has filled fields, or picks a new PDF from cloud storage through a system chooser or from
 * local storage through a file dialog. Choosing a new source deletes the stored value first. A
 * locally picked file becomes the template before the inherited execute runs.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.database.orm.SaveFormValueHelper;
import com.solrafen.snappii.database.orm.SaveFormValueRecord;
import com.solrafen.snappii.ui.view.FileDialog;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.sql.SQLException;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class SPdfButtonFormClick extends SFormButtonClick {
	private Context context;

	public SPdfButtonFormClick(Context context, Control control, SFormValue parentFormValue) {
		super(control, parentFormValue);
		this.context = context;
	}

	/**
	 * Returns the first PDF form value with the PDF control's id from the record saved under that
	 * id and an empty second key. It returns null when there is no record, no match or a SQL
	 * error; the helper is closed in every case.
	 */
	private SPdfFormValue getSavedValueForControl(Control control) {
		SPdfFormValue result = null;
		SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
		try {
			PdfFormControl pdfFormControl = PdfFormControl.getPdfControl(control);
			SaveFormValueRecord valueRecord = helper.selectOne(pdfFormControl.getControlId(), "");
			if (valueRecord != null) {
				for (SValue sValue : valueRecord.getFormValue().getValues()) {
					if (sValue instanceof SPdfFormValue
							&& sValue.getControlId().equals(pdfFormControl.getControlId())) {
						result = (SPdfFormValue) sValue;
						break;
					}
				}
			}
		} catch (SQLException e) {
			// Do nothing
		} finally {
			helper.close();
		}
		return result;
	}

	/**
	 * Deletes the saved record for the PDF control. SQL errors are ignored and the helper is
	 * always closed.
	 */
	private void resetSavedPdfFormValue(Control control) {
		SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
		try {
			PdfFormControl pdfFormControl = PdfFormControl.getPdfControl(control);
			String controlId = pdfFormControl.getControlId();
			SaveFormValueRecord valueRecord = helper.selectOne(controlId, "");
			if (valueRecord != null) {
				helper.delete(valueRecord);
			}
		} catch (SQLException e) {
			// do nothing
		} finally {
			helper.close();
		}
	}

	@Override
	public void execute() {
		final PdfFormControl pdfControl = PdfFormControl.getPdfControl(getControl());
		// Imported forms skip the inherited execute here; it runs only after the user picks the
		// saved form or a file.
		if(pdfControl.isImportFormAnotherApp()) {
			pdfControl.setPdfFormTemplate("");
		} else {
			super.execute();
		}
		if (pdfControl.isImportFormAnotherApp()) {
			SPdfFormValue pdfFormValueFromDb = getSavedValueForControl(getControl());
			// The saved-or-new choice is offered only when the stored value has at least one PDF
			// field; otherwise the user goes straight to choosing a source.
			if (pdfFormValueFromDb != null && pdfFormValueFromDb.getPdfFormFields() != null && !pdfFormValueFromDb.getPdfFormFields().isEmpty()) {
				showChooseSavedOrNewDialog(pdfControl);
			} else {
				showChooseSourceDialog(pdfControl);
			}
		}
	}

	private void showChooseSavedOrNewDialog(final PdfFormControl pdfControl) {
		String[] choices = new String[]{"Open saved form", "Select new form"};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 reopens the saved form by running the inherited execute with the cleared
				// template; item 1 moves on to choosing a source.
				switch (item) {
					case 0:
						SPdfButtonFormClick.super.execute();
						break;
					case 1:
						showChooseSourceDialog(pdfControl);
						break;
				}
			}
		};

		new AlertDialog.Builder(context)
				.setItems(choices, listener)
				.setCancelable(true)
				.setNegativeButton(
						Utils.getLocalString("cancelButton", "Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	private void showChooseSourceDialog(final PdfFormControl pdfControl) {
		String items[] = new String[]{"From cloud storage", "From local storage"};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The saved value is removed as soon as either source is tapped, before the
				// permission check or the picker runs.
				resetSavedPdfFormValue(getControl());
				switch (item) {
					case 0:
						showIntent();
						break;
					case 1:
						showFileDialog(pdfControl);
						break;
				}
			}
		};

		new AlertDialog.Builder(context)
				.setItems(items, listener)
				.setTitle("Select where to load PDF from")
				.setCancelable(true)
				.setNegativeButton(
						Utils.getLocalString("cancelButton", "Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * The file dialog starts only when WriteExternalStoragePermissionHelper runs the callback.
	 */
	private void showFileDialog(final PdfFormControl pdfControl) {
		WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
			@Override
			public void run() {
				startFileDialog(pdfControl);
			}
		});
	}

	private void startFileDialog(final PdfFormControl pdfControl) {
		File startDir = new File(Environment.getExternalStorageDirectory() + "//DIR//");
		FileDialog fileDialog = new FileDialog((Activity) context, startDir);
		fileDialog.setFileEndsWith("*.pdf");
		fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(File file) {
				String filePath = file.getAbsolutePath();
				if (!filePath.startsWith("file://")) {
					filePath = "file://" + filePath;
				}
				pdfControl.setPdfFormTemplate(filePath);
				SPdfButtonFormClick.super.execute();
			}
		});
		fileDialog.setSelectDirectoryOption(false);
		fileDialog.showDialog();
	}

	private void showIntent() {
		WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
			@Override
			public void run() {
				startIntent();
			}
		});
	}

	/**
	 * Asks any app offering openable PDF content. The request code is generated from a bundle
	 * holding the control id and activityResultType chooseFromAnotherApp, and the context must be
	 * an RxPermissionDispatcherActivity or the cast fails.
	 */
	private void startIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("application/pdf");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		SBundle bundle = new SBundle(getControl().getControlId());
		bundle.getBundle().putString("activityResultType", "chooseFromAnotherApp");
		int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
		((RxPermissionDispatcherActivity) context).startActivityForResult(
				Intent.createChooser(intent, ""),
				requestCode);
	}

}
