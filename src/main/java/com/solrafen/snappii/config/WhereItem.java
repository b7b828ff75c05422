package com.solrafen.snappii.config;

import com.solrafen.snappii.database.DataField;

import java.io.Serializable;

/**
 * One condition of a select: field, operator and value, joined to the next one by "AND" or "OR";
 * a bracket condition has no field.
 */
public class WhereItem implements Serializable {
    private final DataField field;
    private final AdvancedSearchCondition condition;
    private final String value;
    private final String logic;

    public WhereItem(DataField field, AdvancedSearchCondition condition, String value, String logic) {
        this.field = field;
        this.condition = condition;
        this.value = value;
        this.logic = logic;
    }

    public DataField getField() {
        return field;
    }

    public AdvancedSearchCondition getCondition() {
        return condition;
    }

    public String getValue() {
        return value;
    }

    public String getLogic() {
        return logic;
    }

    /**
     * A variable of a value written as a query ("location=40.7,-74.0&distance=2&distanceUnit=Miles",
     * the form of a within-distance condition); null when the value names none.
     */
    public String getQueryVarValue(String name) {
        if (value == null) {
            return null;
        }
        for (String pair : value.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
