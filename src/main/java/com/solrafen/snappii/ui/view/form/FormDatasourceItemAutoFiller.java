package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AutoFillSettings;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DatasourceItem;

/**
 * When a form's auto-fill data source is the one its data-source action writes to, the form
 * opens the auto-fill record (the one at the position) instead of a new one; else null.
 */
public class FormDatasourceItemAutoFiller {
    private final int position;
    private String key;

    public FormDatasourceItemAutoFiller(int position) {
        this.position = position;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Null unless the auto-fill uses field mapping and the data-source action writes to the
     * auto-fill data source.
     */
    public DatasourceItem getAutoFillDatasourceItem(UniversalForm form, DatasourceItem item, int mode) {
        AutoFillSettings settings = FormFieldsAutoFiller.getSettings(form);
        FormAction action = form.getDataSourceAction();
        if (settings == null || !settings.isUseFieldsMapping() || action == null
                || action.getDataSourceId() != settings.getDataSourceId()) {
            return null;
        }
        // The query runs on the calling thread. A position past the last record gives null.
        return FormFieldsAutoFiller.findItem(settings, position);
    }
}
