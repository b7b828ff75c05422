/*
 * Shared base for button executors that open a form. It holds the button's control, the form value
 * it was pressed from, an optional key and the parent view, and builds the child SFormValue to
 * open. Subclasses call createFormValue to get a value linked to the parent form and seeded with a
 * datasource item. They call updateBoundsCount to add to the ad counter kept on the application
 * instance. The constructors chain, so key and parentView stay null unless the longer ones are
 * used.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.values.SFormValue;

abstract class SFormButtonClickBase implements Executor {
	private Control control;
	private SFormValue parentFormValue;
	private String key;
	private View parentView;

	SFormButtonClickBase(Control control, SFormValue parentFormValue, String key, View parentView) {
		this(control, parentFormValue, key);
		this.parentView = parentView;
	}

	SFormButtonClickBase(Control control, SFormValue parentFormValue, String key) {
		this(control, parentFormValue);
		this.key = key;
	}

	SFormButtonClickBase(Control control, SFormValue parentFormValue) {
		this.control = control;
		this.parentFormValue = parentFormValue;
	}

	protected Control getControl() {
		return control;
	}

	protected SFormValue getParentFormValue() {
		return parentFormValue;
	}

	/**
	 * Counts one more ad bound only for plain buttons. Universal forms and container controls are
	 * skipped, and nothing changes when the config has no interstitial settings or they don't
	 * enable ads on custom button views.
	 */
	void updateBoundsCount() {
		if (!(control instanceof UniversalForm) && !control.isControlContainer()) {
			InterstitialAdSettings ias = SnappiiApplication.getConfig().getInterstitialAdSettings();
			if (ias != null && ias.isShowAdsOnCustomButtonViews()) {
				int boundsCount = SnappiiApplication.getInstance().getAdBoundsCount();
				boundsCount += 1;
				SnappiiApplication.getInstance().setAdBoundsCount(boundsCount);
			}
		}
	}

	/**
	 * With a parent form value, a container shares the parent's datasource item, anything else
	 * gets an empty child of it, and a parent without an item gives an empty item. The parent is
	 * also recorded as parent value, as a control value and by control id, along with the key.
	 */
	SFormValue createFormValue() {
		SFormValue formValue = new SFormValue(control.getControlId());
		if (parentFormValue != null) {
			if (parentFormValue.getDatasourceItem() != null) {
				if (control.isControlContainer()) {
					formValue.setDatasourceItem(parentFormValue.getDatasourceItem());
				} else {
					formValue.setDatasourceItem(DatasourceItem.createEmptyChild(parentFormValue.getDatasourceItem(), null));
				}
			} else {
				formValue.setDatasourceItem(DatasourceItem.createEmpty());
			}
			formValue.setParentValue(parentFormValue);
			formValue.addControlValue(parentFormValue);
			formValue.setParentControlId(parentFormValue.getControlId());
			formValue.setKey(key);
		}

		// For a universal form with a datasource action, the item is tagged with that data source
		// id. When the form is opened from an advanced list to add a record, the row's values are
		// copied into the new item.
		if (control instanceof UniversalForm) {
			FormAction action = ((UniversalForm) control).getDataSourceAction();
			if (action != null) {
				int dsId = action.getDataSourceId();
				formValue.getDatasourceItem().setDataSourceId(dsId);
				if (parentView instanceof SAdvancedListView
						&& DataSourceEnums.SubmissionType.ADD.equals(action.getSubmissionType())) {
					// copy the current row's values only when it belongs to the same data source
					if (parentFormValue.getDatasourceItem() != null && dsId == parentFormValue.getDatasourceItem().getDataSourceId()) {
						formValue.getDatasourceItem().getValues().putAll(parentFormValue.getDatasourceItem().getValues());
					}
				}
			}
		}
		return formValue;
	}

}
