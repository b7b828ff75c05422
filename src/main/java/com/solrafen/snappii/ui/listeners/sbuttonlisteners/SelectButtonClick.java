/*
 * Runs a select button by recalculating the manual formulas behind the button's select controls,
 * then refreshing those controls in the parent form. A loading indicator shows on the button's
 * view while the recalculation runs. The refresh happens in the callback only if the form view
 * still exists. Server-filtered controls whose filter is not ready are left out of the refresh,
 * and the user is told to fill in the needed fields.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectButtonClick implements Executor {
	private Context context;
	private SelectButton selectButton;
	private View parentView;
	private SViewProgressWrapper currentView;

	public SelectButtonClick(Context context, SelectButton selectButton, View parentView, SViewProgressWrapper currentView) {
		this.context = context;
		this.selectButton = selectButton;
		this.parentView = parentView;
		this.currentView = currentView;
	}

	@Override
	public void execute() {
		// Recalculation and refresh both go through FormView, so any other parent only logs an
		// error.
		if (!(parentView instanceof FormView)) {
			Timber.e("Invalid parent view for select button");
			return;
		}
		FormView fv = (FormView) parentView;

		currentView.showLoadingIndicator(true);
		fv.getFormulasManager().recalculateCalcManual(selectButton.getSelectControls(), () -> {
			// A destroyed form skips both hiding the indicator and refreshing.
			if (!fv.isDestroyed()) {
				currentView.showLoadingIndicator(false);
				refreshViews();
			}
		});
	}

	/**
	 * Ready controls are refreshed even when some are skipped, and any number of unready filters
	 * gives a single warning dialog after the refresh. A control id not found in config is still
	 * passed to refreshViews.
	 */
	private void refreshViews() {
		List<String> controls = new ArrayList<>();
		boolean isFilterReady = true;
		for (String controlId : selectButton.getSelectControls()) {
			Control control = SnappiiApplication.getConfig().getControlById(controlId);
			if (control instanceof ServerFilteredControl) {
				if (!((ServerFilteredControl) control).isFilterReady(null)) {
					isFilterReady = false;
					continue;
				}
			}

			controls.add(controlId);
		}
		((FormView)parentView).refreshViews(controls);

		if (!isFilterReady) {
			new AlertDialog.Builder(context)
					.setMessage(Utils.getLocalString("emptyRequieredSearchFilter", "Not enough information. Please, make sure all the necessary fields are filled out to be able to apply a search filter."))
					.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
}
