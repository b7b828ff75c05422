/*
 * Runs one formula calculation off the main thread and reports the result through a callback. run
 * asks the subclass whether the calculation's goal fits, then calls the abstract recalculate.
 * Subclasses can use the protected string recalculate, which fills each variable in the formula
 * from the form value, its parent form or its data source item. It then rewrites the SUM, TOTAL,
 * PRIMARYKEY and indexOf parts and hands the text to FormulasEngine. equals and hashCode compare
 * control id, goal, child id and session id, so a scheduler can find and drop a queued task for
 * the same target.
 */
package com.solrafen.snappii.formulas.tasks;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.formulas.FormulasEngine;
import com.solrafen.snappii.values.SCalculatedFieldValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class BaseCalculationTask implements Runnable {

    protected Calculation calculation;

    /**
     * Set after construction through setSessionId; it takes part in equality and is passed back
     * with each result.
     */
    private String sessionId;

    /**
     * Maps a control name used in formulas to its control id; variable lookups and SUM table
     * references both go through it.
     */
    private Map<String, String> controlNames;

    private SFormValue formValue;
    private CalculationCallback callback;
    /**
     * When true, parentfield variables are not read from the parent form.
     */
    private boolean notRecalculateParent;
    /**
     * Passed through unchanged to the callback and left out of equality.
     */
    private final Integer index;

    public void setCallback(CalculationCallback callback) {
        this.callback = callback;
    }

    BaseCalculationTask(Calculation calculation, Map<String, String> controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        this.calculation = calculation;
        this.controlNames = controlNames;
        this.formValue = formValue;
        this.notRecalculateParent = notRecalculateParent;
        this.index = index;
    }

    @Override
    public void run() {
        // Any exception, including one from the subclass, is logged and reported as a null value,
        // so the callback still hears from the task; a rejected goal returns without calling it at
        // all.
        try {

            Control control = this.calculation.getControl();
            String fromControlName = control == null ? "null" : control.getName();
            final String controlId = calculation.getControlId();
            final String formula = calculation.getFormula().getFormula();

            Timber.i("Calculation for:" + fromControlName + "|Id=" + controlId
                    + "|thread=" + Thread.currentThread().getName());

            if (!canBeCalculated(calculation.getGoal())) {
                Timber.e("Goal is wrong");
                return;
            }

            SValue value  = recalculate(formula, control, controlId);

            // The callback may be unset, in which case the result is dropped.
            if (callback != null) {
                callback.onResult(calculation, value, sessionId, index);
            }
        } catch (Exception e) {
            Timber.e(e);
            if (callback != null) {
                callback.onResult(calculation, null, sessionId, index);
            }
        }
    }

    abstract SValue recalculate(String formula, Control control, String controlId);

    protected SFormValue getFormValue() {
        return formValue;
    }

    protected Map<String, String> getControlNames() {
        return controlNames;
    }

    protected String recalculate(String formula, DataType dataType) {
        SFormValue formValue = getFormValue();
        Timber.d("Formula before replace: %s", formula);
        // For each match, the whole text (group 0) is swapped for the value of the captured name
        // (group 1); a name with no value leaves its text in place, and replace fills every
        // occurrence of a repeated variable at once.
        final Matcher m = FormulasEngine.variablesPattern.matcher(formula);
        while (m.find()) {
            final String variableFindTemplate = m.group(0);
            final String varField = m.group(1);
            String value = getVariableValue(varField, formValue, dataType);
            Timber.d("Field: " + varField + " : " + value);
            if (value != null) {
                formula = formula.replace(variableFindTemplate, value);
            }
        }

        formula = checkValuesInFormula(formula);

        Timber.d("Formula after replace: %s", formula);
        String result = executeExpression(formula, dataType);
        Timber.d("Result: %s", result);
        return result;
    }

    /**
     * A name with a dot splits at the first dot, so "orders.price" gives id "orders" and field
     * "price". If the id is a known control name, that control's value is read, and the field
     * part, if any, is read from the data behind it. Otherwise parentfield names read the parent
     * form, and other names are looked up in the form's data source item, first as a
     * parent./current. reference, then as a plain field. Returns null when nothing matches or the
     * config is missing.
     */
    private String getVariableValue(String varField, SFormValue formValue, DataType dataType) {
        String value = null;
        DatasourceItem item = formValue.getDatasourceItem();
        int dot = varField.indexOf('.');
        String id;
        String field;
        if (dot > -1) {
            id = varField.substring(0, dot);
            field = varField.substring(dot + 1);
        } else {
            id = varField;
            field = null;
        }
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            Timber.e("Config is null");
            return null;
        }

        if (getControlNames().containsKey(id)) {
            String controlId = getControlNames().get(id);
            SValue v = formValue.getValueByControlId(controlId);
            if (v != null) {
                if (StringUtils.isNotEmpty(field)) {
                    value = getFieldFromValue(v, field, dataType);
                } else {
                    Control info = config.getControlById(controlId);
                    value = FormulasEngine.valueToString(info, v);
                }
            }
        } else {
            if (isParentFormValue(varField)) {
                SValue v = getParentFieldValue(varField, formValue);
                if (v != null) {
                    Timber.w("Parent field value is undefined");
                    final Control info = config.getControlById(v.getControlId());
                    if (info != null) {
                        value = FormulasEngine.valueToString(info, v);
                    } else {
                        Timber.w("Parent form control info is undefined");
                    }
                }
            } else if (item != null) {
                final DSFormulaValue itemValue = FormulasHelper.getFormulaValueFromItem(varField, item);
                // A prefixed reference may point at the parent item, so the field definition is
                // taken from the data source of the item it resolved to.
                if (itemValue != null && itemValue.item.getDataSourceId() != null) {
                    DataField f =
                            config.getDataSourceById(itemValue.item.getDataSourceId()).getFieldById(itemValue.fieldName);
                    if (f != null) {
                        value = FormulasEngine.valueToString(f, itemValue.value);
                    }
                } else {
                    // Without a prefix, the whole name is used as a field id on the form's own
                    // item.
                    SValue v = item.getValues().get(varField);
                    if (v != null && item.getDataSourceId() != null) {
                        DataField f =
                                config.getDataSourceById(item.getDataSourceId().intValue()).getFieldById(varField);
                        value = FormulasEngine.valueToString(f, v);
                    }
                }
            } else {
                Timber.e("Invalid field:%s", varField);
            }
        }
        return value;
    }

    /**
     * Holder filled by FormulasHelper: the field name after the prefix, the item it was read from,
     * and its value, which is empty when that item lacks the field.
     */
    public static class DSFormulaValue {
        public String fieldName;
        public DatasourceItem item;
        public SValue value;
    }

    /**
     * True only for names starting with "parentfield" while parent recalculation is allowed.
     */
    protected boolean isParentFormValue(String varField) {
        return !isNotRecalculateParent() && varField.startsWith("parentfield");
    }

    /**
     * Takes the text after the first dot as a control name, so "parentfield.total" searches for
     * "total", and returns the first value on the parent form whose control has that name. Parts
     * after a second dot are ignored. Returns null when there is no dot, no parent form or no
     * match.
     */
    protected SValue getParentFieldValue(String varField, SFormValue formValue) {
        SValue value = null;
        final String[] varFields = varField.split("\\.");
        if (varFields.length > 1) {
            String name = varFields[1];
            Timber.d("Search field <" + name + "> in PARENT");
            final SFormValue parentValue = formValue.getParentValue();
            if (parentValue != null) {
                for (SValue svalue : parentValue.getValues()) {
                    final Control info = SnappiiApplication.getConfig().getControlById(svalue.getControlId());

                    if (info != null && name.equals(info.getName())) {
                        value = svalue;
                        break;
                    }
                }
            }
            if (value != null) {
                Timber.d("Value for field <" + name + "> =" + value.getTextValue());
            } else {
                Timber.d("Value for field <" + name + "> is undefined");
            }
        }
        return value;
    }

    /**
     * For a calculated-field value, the field is read from its single data source item. For a list
     * value, it is read from every selected item: several values are formatted as an array, one
     * value on its own. The field definition comes from the data source of the first item. An
     * unresolved field gives an empty value formatted for the target data type; other value types
     * give null, so the variable stays in the formula.
     */
    private String getFieldFromValue(SValue value, String varField, DataType dataType) {
        String stringValue = null;
        if (value instanceof SCalculatedFieldValue) {
            DatasourceItem item = ((SCalculatedFieldValue) value).getDatasourceItem();
            if (item != null) {
                Config config = SnappiiApplication.getConfig();
                DataSource dataSource = config.getDataSourceById(item.getDataSourceId());
                DataField dataField;
                if (dataSource != null) {
                    dataField = dataSource.getFieldById(varField);
                } else {
                    dataField = null;
                }
                if (dataField != null) {
                    stringValue = FormulasEngine.valueToString(dataField, item.getValues().get(varField));
                }
            }
            if (stringValue == null) {
                stringValue = FormulasEngine.valueToString(dataType, SValue.createEmpty());
            }
        } else if (value instanceof SListValue) {
            final SListValue sListValue = (SListValue) value;
            if (sListValue.getDataSourceItems() != null) {
                Set<DatasourceItem> items = sListValue.getDataSourceItems();
                if (!items.isEmpty()) {
                    Integer dataSourceId = items.iterator().next().getDataSourceId();

                    DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
                    DataField dataField;
                    if (dataSource != null) {
                        dataField = dataSource.getFieldById(varField);
                    } else {
                        dataField = null;
                    }
                    if (dataField != null) {
                        FluentIterable<SValue> iterable = FluentIterable.from(items).transform(new Function<DatasourceItem, SValue>() {
                            @Override
                            public SValue apply(DatasourceItem input) {
                                // Null items map to null values.
                                return input != null ? input.getValues().get(varField) : null;
                            }
                        });
                        stringValue = items.size() > 1 ?
                                FormulasEngine.valuesArrayToString(dataField, iterable, dataType) :
                                FormulasEngine.valueToString(dataField, iterable.get(0));
                    }
                }
                if (stringValue == null) {
                    stringValue = FormulasEngine.valueToString(dataType, SValue.createEmpty());
                }
            }
        }
        return stringValue;
    }

    /**
     * Splitting on "SUM(" and cutting each later piece at its first ")" finds each sum. For
     * "SUM(<t.a>)+SUM(<t.b>)", the pieces "<t.a>)+" and "<t.b>)" give "SUM(<t.a>)" and
     * "SUM(<t.b>)". A single sum that can't be computed makes the whole result an empty string.
     */
    private String executeExpression(String formula, DataType dataType) {
        String value;

        final DatasourceItem item = getFormValue().getDatasourceItem();

        ArrayList<String> tokens = new ArrayList<>();

        String[] tokensListSplit = formula.split("SUM\\(");
        if (tokensListSplit.length > 1) {
            for (int j = 1; j < tokensListSplit.length; j++) {
                if (tokensListSplit[j].contains(")")) {
                    String[] tmp = tokensListSplit[j].split("\\)");
                    tokens.add("SUM(" + tmp[0] + ")");
                }
            }
        }
        for (String b : tokens) {
            // Stripping "SUM(<" and ">)" leaves a table.column reference; the #.##### pattern
            // writes a total of 5.0 as "5" and keeps at most five decimals.
            Double sumResult = getTableSum(b.replace("SUM(<", "").replace(">)", ""));
            if (sumResult == null){
                return "";
            }
            formula = formula.replace(b, com.solrafen.snappii.utils.StringUtils
                    .createFormatWithDecimalSeparator("#.#####").format(sumResult));
        }

        if (formula.contains("TOTAL")) {
            // check for total instance in formula
            // this value to replace the string in formula at calculation process
            int totalCount = 0;
            // TOTAL becomes the record count of the item's data source, or 0 when the form has no
            // item.
            if (item != null) {
                totalCount = DataSourceManager.getInstance().getDatasourceTotalCount(item.getDataSourceId().intValue());
            }
            formula = formula.replaceAll("TOTAL", Integer.toString(totalCount));
        }
        if (formula.contains("PRIMARYKEY")) {
            if (item != null) {
                // Without an item, PRIMARYKEY becomes -1.
                formula = formula.replaceAll("PRIMARYKEY", item.getPrimaryKey());
            } else {
                formula = formula.replaceAll("PRIMARYKEY", "-1");
            }
        }

        value = FormulasEngine.executeExpression(formula, dataType);
        return value;
    }

    /**
     * Sums one column across all rows of a table control's value. For "items.qty", "items" is
     * looked up in the control-name map and "qty" is matched against each cell's column name;
     * cells "2", "3" and "" add up to 5.0, because empty text is skipped. Returns null for a
     * reference without a dot, an unknown table, a value that isn't a table, a table with no rows,
     * or a cell that fails to parse.
     */
    private Double getTableSum(String b) {
        Double sum;
        Config config = SnappiiApplication.getConfig();
        String[] columnRef = b.split("\\.");
        if (columnRef.length < 2) {
            Timber.e("Invalid formula for sum by table: " + b);
            return null;
        }
        String tableId = columnRef[0];
        String tableRow = columnRef[1];
        String controlId = getControlNames().get(tableId);
        if (StringUtils.isEmpty(controlId)){
            Timber.e("getTableSum error: can't find table control id with name " + tableId);
            return null;
        }
        SValue formValue = getFormValue().getValueByControlId(controlId);
        if (!(formValue instanceof STableValueBase)) {
            Timber.e("getTableSum error: value for control is not STableInputValue");
            return null;
        }
        STableValueBase tableInputValue = (STableValueBase) formValue;
        Control control = config.getControlById(controlId);
        List<SFormValue> formValues = tableInputValue.getRows();
        if (formValues.isEmpty()) {
            return null;
        }
        sum = 0d;
        for (SFormValue value : formValues) {
            for (SValue sValue : value.getValues()) {
                try {
                    String name = getTableControlName(control, sValue.getControlId());
                    if (tableRow.equals(name)) {
                        String data = sValue.toString();
                        if (StringUtils.isNotEmpty(data)) {
                            sum += Double.parseDouble(data);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    sum = null;
                    break;
                }
            }
        }
        return sum;
    }

    /**
     * For a table selection control, a cell's control id is mapped through the field mappings to
     * its data field id, and an unmapped cell gives "" so it matches no column; for other tables
     * the cell's own control name is used.
     */
    private String getTableControlName(Control control, String fieldId) {
        Config config = SnappiiApplication.getConfig();
        if (control instanceof TableSelectionControl){
            for (TableSelectionDataMapping sc : ((TableSelectionControl)control).getFields()){
                if (sc.getInputFieldId().equals(fieldId)){
                    return sc.getFieldId();
                }
            }
            return "";
        } else {
            return config.getControlById(fieldId).getName();
        }

    }

    public boolean isNotRecalculateParent() {
        return notRecalculateParent;
    }

    abstract boolean canBeCalculated(CalculationGoal goal);

    /**
     * Index and callback are left out, so separately created tasks for the same control, goal,
     * child and session are equal; the scheduler relies on this to remove a queued duplicate.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseCalculationTask)) return false;
        BaseCalculationTask that = (BaseCalculationTask) o;
        return Objects.equals(calculation.getControlId(), that.calculation.getControlId()) &&
                calculation.getGoal() == that.calculation.getGoal() &&
                Objects.equals(sessionId, that.sessionId) &&
                Objects.equals(calculation.getChildId(), that.calculation.getChildId());
    }

    /**
     * Uses the same four values as equals, so equal tasks hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(calculation.getControlId(), calculation.getGoal(),
                calculation.getChildId(), sessionId);
    }

    Calculation getCalculation(){
        return calculation;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Handles only the first ".indexOf(" call. Its argument runs to the first ")" after the nine
     * characters of ".indexOf(". If that argument holds NUMBER{...}, the wrapper is replaced by
     * the first digit run in it, so "x.indexOf(NUMBER{3})" becomes "x.indexOf(3)".
     */
    private String checkValuesInFormula(String formula){
        if (formula.contains(".indexOf(")) {
            int startPoint = formula.indexOf(".indexOf(");
            String fromByIndex = formula.subSequence(startPoint, formula.indexOf(")", startPoint+9)+1).toString();
            if (fromByIndex.contains("NUMBER{")) {
                Pattern indexMatcher = Pattern.compile("[0-9]+");
                Matcher group = indexMatcher.matcher(fromByIndex);
                if (group.find()) {
                    String number = group.group();
                    String numberString = fromByIndex.subSequence(fromByIndex.indexOf("NUMBER{"), fromByIndex.indexOf("}")+1).toString();
                    String result = fromByIndex.replace(numberString, number);
                    formula = formula.replace(fromByIndex,result);
                }

            }
        }
        return formula;
    }
}
