/*
 * Builds starting values for a form's inputs from a record in a data source. getSettings reads the
 * auto-fill settings, which only a UniversalFormControl carries. findItem builds a select query
 * from the settings' data source, aggregate, sort and filter, runs it on the calling thread and
 * returns the record at a given position, or null. getAutoFillValues takes the first record and
 * copies each mapped field into a value keyed by the mapped input's control id.
 */
package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.config.controls.AutoFillSettings;
import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Fills a new form's inputs from a record of the form's auto-fill data source (its filter, sort
 * and aggregate), through the form's field mapping; runs on the calling thread.
 */
public class FormFieldsAutoFiller {
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public List<SValue> getAutoFillValues(UniversalForm form) {
        List<SValue> values = new ArrayList<>();
        AutoFillSettings settings = getSettings(form);
        if (settings == null || !settings.isUseFieldsMapping()) {
            return values;
        }
        // Position 0 takes the first record the query returns, after its sort.
        DatasourceItem item = findItem(settings, 0);
        if (item == null) {
            return values;
        }
        // A mapped field the record lacks is skipped, so that input gets no value in the returned
        // list.
        for (DataMapping mapping : settings.getFieldsMapping()) {
            SValue value = item.getValues().get(mapping.getFieldId());
            if (value != null) {
                // The copy carries the input's control id, so the form value files it under that
                // input and not under the record's field id.
                SValue copy = value.clone(mapping.getInputFieldId());
                copy.setControlId(mapping.getInputFieldId());
                values.add(copy);
            }
        }
        return values;
    }

    static AutoFillSettings getSettings(UniversalForm form) {
        // Other forms give null, and both callers here treat null as no auto-fill.
        return form instanceof UniversalFormControl ? ((UniversalFormControl) form).getAutoFillSettings() : null;
    }

    /**
     * The record at the position among the auto-fill data source's records, or null.
     */
    static DatasourceItem findItem(AutoFillSettings settings, int position) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(settings.getDataSourceId());
        if (settings.getAggregateFunction() != null) {
            query.setAggregateFunction(settings.getAggregateFunction());
        }
        if (settings.getSortOptions() != null) {
            query.setSortOptions(settings.getSortOptions().serverSortOptions);
        }
        if (settings.getFilterOptions() != null) {
            settings.getFilterOptions().assignToQuery(null, query);
        }
        try {
            // Blocks the calling thread until the select returns.
            DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
            List<DatasourceItem> items = result != null ? result.getItems() : null;
            // A position past the end gives null, not an exception; for example, two items and
            // position 2 give null.
            return items != null && items.size() > position ? items.get(position) : null;
        } catch (Exception e) {
            Timber.e(e, "auto-fill from data source %d", settings.getDataSourceId());
            return null;
        }
    }
}
