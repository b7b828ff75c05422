/*
 * Models a button that stops tracking, built from a parsed SnappiiButton and then given two
 * settings from JSON: whether to submit the form and how the button looks when its action is
 * unavailable.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class StopTrackingButton extends SnappiiButton {
	
	public static final String ACTION_VIEW_NOT_USE_VALUE = "notUse";
	public static final String ACTION_VIEW_DISABLED_VALUE = "Disabled";
	public static final String ACTION_VIEW_HIDDEN_VALUE = "Hidden";
	
	private String viewingMode;
	private int datasourceId;
	private boolean needSubmitForm = false;
	
	public StopTrackingButton() {
	}
	
	public StopTrackingButton(SnappiiButton button) {
		super(button);
	}
	
	/**
	 * "submitForm" counts only as the integer 1; a missing key leaves needSubmitForm false. After
	 * this call viewingMode is always one of the three constants.
	 */
	public void fromJson(JsonObject json, Config config) {
		if (json.has("submitForm")) {
			needSubmitForm = (json.get("submitForm").getAsInt() == 1);
		}
		if (json.has("unavailableActionView")) {
			String actionView = json.get("unavailableActionView").getAsString();
			// Matches the exact strings "Hidden" and "Disabled"; any other value, such as
			// "hidden", becomes "notUse".
			switch (actionView) {
			case ACTION_VIEW_HIDDEN_VALUE:
				viewingMode = ACTION_VIEW_HIDDEN_VALUE;
				break;
				
			case ACTION_VIEW_DISABLED_VALUE:
				viewingMode = ACTION_VIEW_DISABLED_VALUE;
				break;
				
			default:
				viewingMode = ACTION_VIEW_NOT_USE_VALUE;
				break;
			}
		} else {
			viewingMode = ACTION_VIEW_NOT_USE_VALUE;
		}
	}
	
	public String getViewingMode() {
		return viewingMode;
	}
	
	public boolean isNeedSubmitForm() {
		return needSubmitForm;
	}
	
	public int getDatasourceId() {
		return datasourceId;
	}
	
	/**
	 * Set only through this setter; until then the id reads as 0.
	 */
	public void setDatasourceId(int datasourceId) {
		this.datasourceId = datasourceId;
	}
}
