/*
 * Calculates controls whose data comes from a server-side filter. First it fills the control's
 * filter values, stored under this task's key, from item fields, parent form fields or form
 * controls named by the filter variables. Then data source calculated fields and table inputs with
 * server search settings are refreshed through their views' refresh tasks, while other controls
 * get a simple value. The key also takes part in equality, so tasks for different keys are not
 * treated as duplicates.
 */
package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.ui.view.DSCalculatedFieldView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class ServerFilteredControlCalculationTask extends ValueCalculationTask {

    /**
     * Selects which set of filter values on the control this task reads and writes, and is passed
     * to the refresh calls.
     */
    private String key;

    ServerFilteredControlCalculationTask(Calculation calculation, Map<String, String> controlNames, SFormValue formValue, boolean notRecalculateParent, String key, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Filter values are assigned before any refresh so the refresh sees them. Advanced controls
     * get a new value for the control id; table inputs without server search keep the form's
     * current value; any other control gets a value whose text is its label.
     */
    @Override
    SValue calculateFormula(String formula, Control control, String controlId) {
        assignReplaceValuesToFilter((ServerFilteredControl) control);
        if (control instanceof DSCalculatedField) {
            return calculateInDataSource(control.getControlId());
        } else if (control instanceof AdvancedControl) {
            return new SValue(control.getControlId());
        } else if (control instanceof TableInput) {
            if (!((TableInput) control).isHasServerSearchSettings()) {
                SValue value = getFormValue().getValueByControlId(controlId);
                if (value == null) {
                    value = new SValue(controlId);
                }
                return value;
            }
            return calculateInDataSourceTableInput(control.getControlId());
        } else {
            SValue val = new SValue(control.getControlId());
            String label = control.getLabel();
            val.setTextValue(label);
            return val;
        }

    }

    /**
     * Starts from the filter values already stored under the key, so a variable not resolved now
     * keeps its earlier value, then writes the map back under the same key.
     */
    private void assignReplaceValuesToFilter(ServerFilteredControl control) {
        if (control == null) return;
        List<String> filterVariables = control.getFilterVariables();
        if (filterVariables == null) {
            return;
        }
        String key = getKey();
        HashMap<String, SValue> filterValues = control.getFilterValues(key);
        if (filterValues == null) {
            filterValues = new HashMap<>();
        }
        for (String variable : filterVariables) {
            // Names starting with current or parent are tried as data source item references
            // first; the first branch that matches decides.
            if (isDsFieldValue(variable)) {
                BaseCalculationTask.DSFormulaValue formValue = FormulasHelper.getFormulaValueFromItem(variable, getFormValue().getDatasourceItem());
                if (formValue != null) {
                    filterValues.put(variable, formValue.value);
                }
            } else if (isParentFormValue(variable)) {
                SValue value = getParentFieldValue(variable, getFormValue());
                if (value != null) {
                    filterValues.put(variable, value);
                }
            } else if (getControlNames().containsKey(variable)) {
                String controlId = getControlNames().get(variable);
                SValue value = getFormValue().getValueByControlId(controlId);
                filterValues.put(variable, value);
            }
        }
        control.setFilterValues(filterValues, key);
    }

    private boolean isDsFieldValue(String name) {
        return name.startsWith("current") || name.startsWith("parent");
    }

    /**
     * A form without a value for the control starts from a new value; caching is turned off for
     * this refresh.
     */
    private SValue calculateInDataSource(String controlId) {

        SValue value = getFormValue().getValueByControlId(controlId);
        if (value == null) {
            value = new SValue(controlId);
        }
        DSCalculatedFieldView.RefreshTask task = new DSCalculatedFieldView.RefreshTask(value);
        task.setAllowCache(false);
        value = task.refresh(getKey());
        return value;
    }

    private SValue calculateInDataSourceTableInput(String controlId) {

        SValue value = getFormValue().getValueByControlId(controlId);
        if (value == null) {
            value = new SValue(controlId);
        }
        // The form's data source item is passed along with the key.
        STableInputView.RefreshTask task = new STableInputView.RefreshTask(value);
        value = task.refresh(getKey(), getFormValue().getDatasourceItem());
        return value;
    }

    /**
     * Adds the key to the base comparison, so scheduling a task for another key does not remove a
     * queued one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerFilteredControlCalculationTask)) return false;
        if (!super.equals(o)) return false;
        ServerFilteredControlCalculationTask that = (ServerFilteredControlCalculationTask) o;
        return Objects.equals(getKey(), that.getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getKey());
    }
}
