/*
 * Resolves prefixed data source references in formula text. getFormulaValueFromItem maps
 * "parent.x" or "current.x" to the parent item or the item itself, together with its value for x.
 * replaceDataSourceItemTagsInString uses that lookup to fill every variable in a text from an
 * item.
 */
package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.formulas.FormulasEngine;
import com.solrafen.snappii.values.SValue;

import java.util.Map;
import java.util.regex.Matcher;

public class FormulasHelper {
    /**
     * A variable that resolves through a prefix is replaced by its value's text; otherwise the
     * item's own field with the same full name is used, and an unresolved variable stays as
     * written.
     */
    public static String replaceDataSourceItemTagsInString(String text, DatasourceItem item) {
        Matcher m = FormulasEngine.variablesPattern.matcher(text);
        while (m.find()) {
            String findTemplate = m.group(0);
            String fieldName = m.group(1);
            BaseCalculationTask.DSFormulaValue value = getFormulaValueFromItem(fieldName, item);
            if (value != null) {
                text = text.replace(findTemplate, value.value.toString());
            } else {
                SValue sValue = item.getValues().get(fieldName);
                if (sValue != null) {
                    text = text.replace(findTemplate, sValue.toString());
                }
            }
        }
        return text;

    }

    /**
     * Only the first two dot-separated parts are used. Returns null for a null item, a name
     * without a dot, an unknown prefix or a missing parent item; a field absent from the item
     * gives an empty value rather than null. The method is synchronized on the class, so
     * calculation tasks run it one at a time.
     */
    public synchronized static BaseCalculationTask.DSFormulaValue getFormulaValueFromItem(String varField, DatasourceItem item) {
        BaseCalculationTask.DSFormulaValue result = null;
        if (item != null) {
            String[] fields = varField.split("\\.");
            if (fields.length > 1) {
                String prefix = fields[0];
                String name = fields[1];
                DatasourceItem sItem = null;
                switch (prefix) {
                    case "parent":
                        sItem = item.getParentItem();
                        break;
                    case "current":
                        sItem = item;
                        break;
                }
                if (sItem != null) {
                    result = new BaseCalculationTask.DSFormulaValue();
                    result.fieldName = name;
                    Map<String, SValue> values = sItem.getValues();

                    final SValue value;
                    if (values.containsKey(name)) {
                        value = values.get(name);
                    } else {
                        value = SValue.createEmpty();
                    }
                    result.value = value;
                    result.item = sItem;

                }
            }
        }
        return result;
    }
}
