/*
 * Handles a navigation button press by resolving which configured control to open, then either
 * switching the current form view to an inner control or pushing a new form onto the form manager.
 * getControlIdToOpen may replace the button's target with the id of the control that contains it,
 * searching down from the config's tabs through the recursive findControlParent. execute then
 * checks that the target exists and needs no subscription. It chooses between in-place navigation
 * and pushing a form, saving the open form's data first when the destination has pages and a form
 * view is present.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SNavigationButtonClick implements Executor {
	private Context context;
	private NavigationButton navigationButton;
	private FormView parentFormView;

	public SNavigationButtonClick(Context context, NavigationButton navigationButton, FormView parentFormView) {
		this.context = context;
		this.navigationButton = navigationButton;
		this.parentFormView = parentFormView;
	}

	@Override
	public void execute() {
		Config config = SnappiiApplication.getConfig();
		String defaultReferControlId = navigationButton.getReferControlId();
		String controlId = getControlIdToOpen(defaultReferControlId);

		// An empty id means the target was missing from config, so nothing opens.
		if (StringUtils.isEmpty(controlId)) {
			return;
		}

		Control control = config.getControlById(controlId);
		if (control == null) {
			Toast.makeText(context, "Control not found", Toast.LENGTH_LONG).show();
			return;
		}

		// A control that needs a subscription starts the subscription flow instead of opening the
		// target.
		if (Utils.needSubscription(control)) {
			new NeedSubscriptionListener(control.getControlId()).execute();
			return;
		}

		// In-place navigation applies only when the target was not replaced by its parent and is
		// either a non-container or a multi-tab control. It happens only if the target's direct
		// parent, searched within the current form's tree, is the current form itself; otherwise
		// the press does nothing.
		boolean isInnerControlToFind = controlId.equals(defaultReferControlId) && !isContainer(control);
		boolean attachingToMultitabView = controlId.equals(defaultReferControlId) && config.getControlById(defaultReferControlId) instanceof MultiTabControl;
		if (isInnerControlToFind || attachingToMultitabView) {
			if (parentFormView != null) {
				String controlParentId = findControlParent(parentFormView.getControl(), controlId, true);
				if (parentFormView.getControlId().equals(controlParentId)) {
					parentFormView.navigateToControl(controlId);
				}
			}
		} else {
			boolean destinationHasPages = control.getPages() != null && !control.getPages().isEmpty();

			// A destination with pages opens as its own form. When a form view is open, its data
			// is saved first and the push runs in the save callback, so the new form appears only
			// after saving.
			if (destinationHasPages && parentFormView != null) {
				parentFormView.saveFormData(() -> {
					SFormValue v = new SFormValue(controlId);
					v.setDatasourceItem(DatasourceItem.createEmpty());
					SnappiiApplication.getFormManager().pushForm(v, NavigationAction.NAVIGATION_BUTTON_CLICK);
				}, false);
			} else {
				// Without pages, the pushed value carries the button's own id, and the button is
				// pointed at the resolved control through setControl.
				SFormValue v;
				if (destinationHasPages) {
					v = new SFormValue(controlId);
				} else {
					v = new SFormValue(navigationButton.getControlId());
				}
				v.setDatasourceItem(DatasourceItem.createEmpty());
				navigationButton.setControl(control);
				SnappiiApplication.getFormManager().pushForm(v, NavigationAction.NAVIGATION_BUTTON_CLICK);
			}
		}
	}

	/**
	 * Treats a control as a container when it has child controls, is flagged as a container or has
	 * pages. Form inputs never count, even with children.
	 */
	private boolean isContainer(Control control) {
		List<SnappiiPage> pageList = control.getPages();
		return !(control instanceof FormInput) && (control.getControls() != null && !control.getControls().isEmpty() || control.isControlContainer() || pageList != null && !pageList.isEmpty());
	}

	/**
	 * Depth-first search returning the id of the control whose direct children include controlId,
	 * or null. With isEach set, a control without children is expanded: an advanced control with a
	 * detail view is swapped for that detail control, and a control with pages contributes all its
	 * pages' controls. Example: tab T holding A and B, with B holding C; searching for C returns
	 * B.
	 */
	private String findControlParent(Control rootControl, String controlId, boolean isEach) {
		List<Control> controlList = rootControl.getControls();
		if ((controlList == null || controlList.isEmpty()) && isEach) {
			if (rootControl instanceof AdvancedControl
					&& StringUtils.isNotEmpty(((AdvancedControl) rootControl).getDetailViewControlId())) {
				String baseControlId = ((AdvancedControl) rootControl).getDetailViewControlId();
				rootControl = SnappiiApplication.getConfig().getControlById(baseControlId);
				if (rootControl == null) {
					Timber.e("Can not find controlId - " + baseControlId);
					return null;
				}
			}
			if (rootControl.getPages() != null && !rootControl.getPages().isEmpty()) {
				controlList = new ArrayList<>();
				for (SnappiiPage page : rootControl.getPages()) {
					controlList.addAll(page.getControls());
				}
			}
		}
		if (controlList != null && !controlList.isEmpty()) {
			for (Control control : controlList) {
				String id = control.getControlId();
				if (id.equals(controlId)) {
					return rootControl.getControlId();
				} else {
					String result = findControlParent(control, controlId, isEach);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the default target itself, or an empty string when it is not in config. Advanced,
	 * PDF form, full-screen browser and multi-tab targets are replaced by their containing control
	 * when one is found. A multi-tab target whose parent is the current form keeps its own id, so
	 * execute navigates inside the open form.
	 */
	private String getControlIdToOpen(String defaultReferControlId) {
		Control defaultControl = SnappiiApplication.getConfig().getControlById(defaultReferControlId);
		if (defaultControl == null) {
			Timber.e("Trying navigate to control with id " + defaultReferControlId + ". Control is not found in config");
			return "";
		}
		boolean isMultiTab = defaultControl instanceof MultiTabControl;
		if (isMultiTab) {
			String controlParentId = findControlParent(defaultReferControlId, false);
			if (parentFormView != null && parentFormView.getControlId().equals(controlParentId)) {
				return defaultReferControlId;
			}
		}
		boolean isAdvancedOrPdfControl = defaultControl instanceof AdvancedControl
				|| PdfFormControl.isPdfFormControl(defaultControl)
				|| isFullscreenBrowserButton(defaultControl)
				|| isMultiTab;
		if (isAdvancedOrPdfControl) {
			String controlParentId = findControlParent(defaultReferControlId, false);
			if (controlParentId != null) {
				return controlParentId;
			}
		}
		return defaultReferControlId;
	}

	private boolean isFullscreenBrowserButton(Control control) {
		return control instanceof BrowserButton && ControlType.FULL_SCREEN.equals(control.getControlType());
	}

	/**
	 * Searches each top-level tab in config order and returns the first parent found, without
	 * expanding detail views or pages.
	 */
	private String findControlParent(String referControlId, boolean isEach) {
		Config config = SnappiiApplication.getConfig();
		List<Control> controlList = config.getTabs();
		for (Control control : controlList) {
			String result = findControlParent(control, referControlId, isEach);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

}
