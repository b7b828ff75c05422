package com.solrafen.snappii.config;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.utils.DataSourceEnums;

/**
 * The submit of a form generated for a list: adds (mode 1) or updates (mode 2) a record of the
 * list's data source.
 */
public class AdvancedControlAction {

    public static FormAction from(AdvancedControl control, int mode) {
        FormAction action = new FormAction(FormAction.ACTION_TYPE_DATA_SOURCE);
        action.setDataSourceId(control.getDataSourceId());
        action.setSubmissionType(mode == 1 ? DataSourceEnums.SubmissionType.ADD : DataSourceEnums.SubmissionType.UPDATE);
        return action;
    }
}
