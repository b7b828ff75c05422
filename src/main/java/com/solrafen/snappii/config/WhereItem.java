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
}
