/*
 * Holds only RefreshTask. refresh finds the field's control by the value's control id, runs its
 * select query for the named filter through selectSync, and fills a new value from SValueFactory.
 * On any exception it logs the error and returns the original value, so the caller gets either a
 * fresh result or the old one.
 */
package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.values.SCalculatedFieldValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import timber.log.Timber;

/**
 * The view of a data-source calculated field (so far only its refresh, which the formulas call).
 */
public class DSCalculatedFieldView {

    /**
     * Runs the field's aggregate select with its server filter and gives the field's new value:
     * COUNT from the total, FIRST and LAST as the record, the other functions from the answer's
     * aggregate value.
     */
    public static class RefreshTask {
        private final SValue value;
        /**
         * True by default; false makes the query refuse results from the cache.
         */
        private boolean allowCache = true;

        public RefreshTask(SValue value) {
            this.value = value;
        }

        public void setAllowCache(boolean allowCache) {
            this.allowCache = allowCache;
        }

        public SValue refresh(String filterName) {
            DSCalculatedField control = SnappiiApplication.getConfig().getControlById(value.getControlId());
            SelectDataQuery query = control.getSelectQuery(filterName);
            query.setAllowSelectFromCache(allowCache);
            SValue result = SValueFactory.getDSFieldNewValue(control);
            result.setControlId(value.getControlId());
            try {
                DataSourceSelectResult selected = DataSourceManager.getInstance().selectSync(query);
                // Only the first record is used; a null or empty item list gives null.
                DatasourceItem item = selected.getItems() == null || selected.getItems().isEmpty() ? null : selected.getItems().get(0);
                DataSourceEnums.AggregateFunctionType type = control.getAggregateFunction().getFunctionType();
                if (type == DataSourceEnums.AggregateFunctionType.COUNT) {
                    // COUNT takes the result's total instead of any record: a total of 42 becomes
                    // the text "42".
                    result.setTextValue(String.valueOf(selected.getTotal()));
                } else if (result instanceof SCalculatedFieldValue) {
                    ((SCalculatedFieldValue) result).setDatasourceItem(item);
                } else if (item != null && item.getRawValues().get(DataSourceUtils.AGGREGATE) != null) {
                    // Other value types take the raw text of the aggregate column; when that text
                    // is missing, the new value keeps its factory default.
                    result.setTextValue(item.getRawValues().get(DataSourceUtils.AGGREGATE));
                }
                // A COUNT result is never marked empty, even with a total of 0; every other type
                // is empty exactly when no record came back.
                result.setEmpty(item == null && type != DataSourceEnums.AggregateFunctionType.COUNT);
            } catch (Exception e) {
                Timber.e(e);
                // Returning the input value keeps the field at its last known value when the
                // select fails.
                return value;
            }
            return result;
        }
    }
}
