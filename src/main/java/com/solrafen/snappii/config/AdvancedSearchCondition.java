/*
 * Search comparison conditions, each holding an internal operator string. fromServerOperator and
 * getServerOperator convert between conditions and the operator tokens the server uses.
 * getByOperator looks a condition up by its internal string, and getOperatorUI builds a localized
 * label for display.
 */
package com.solrafen.snappii.config;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.utils.Utils;

public enum AdvancedSearchCondition {
    DEFAULT_VALUE(""),
    EQUALS("="),
    NOT_EQUALS("!="),
    CONTAINS("LIKE"),
    DOES_NOT_CONTAIN("NOT LIKE"),
    LESS("<"),
    GREATER(">"),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">="),
    RANGE("<->"),
    WITHIN_X_MILES("<-"),
    BEYOND_X_MILES("->"),
    LEFT_BRACKET("("),
    RIGHT_BRACKET(")"),
    IS_NULL("IS NULL");

    /**
     * Internal token, which can differ from the server token: CONTAINS holds "LIKE", while the
     * server uses "contains".
     */
    private String operator;

    AdvancedSearchCondition(String operator) {
        this.operator = operator;
    }


    /**
     * op must be non-null. The server token "<=" gives WITHIN_X_MILES when the field type is
     * "location" and LESS_OR_EQUAL otherwise, including when dataField is null; ">=" is handled
     * the same way. Any unknown token gives DEFAULT_VALUE.
     */
    public static AdvancedSearchCondition fromServerOperator(String op, DataField dataField) {
        if (op.equals("=")) {
            return EQUALS;
        } else if (op.equals("!=")) {
            return NOT_EQUALS;
        } else if (op.equals("<")) {
            return LESS;
        } else if (op.equals("<=")) {
            if (dataField != null && dataField.getFieldType().equals("location")) {
                return WITHIN_X_MILES;
            } else {
                return LESS_OR_EQUAL;
            }
        } else if (op.equals(">")) {
            return GREATER;
        } else if (op.equals(">=")) {
            if (dataField != null && dataField.getFieldType().equals("location")) {
                return BEYOND_X_MILES;
            } else {
                return GREATER_OR_EQUAL;
            }
        } else if (op.equals("contains")) {
            return CONTAINS;
        } else if (op.equals("notContains")) {
            return DOES_NOT_CONTAIN;
        } else {
            return DEFAULT_VALUE;
        }
    }

    /**
     * Matches on the internal string first, so "LIKE" gives CONTAINS and "" gives DEFAULT_VALUE.
     * The server token "contains" is also accepted. A null or unknown op ends at DEFAULT_VALUE.
     */
    public static AdvancedSearchCondition getByOperator(String op) {
        for (AdvancedSearchCondition val : values()) {
            if (val.operator.equals(op)) {
                return val;
            }
        }
        if ("contains".equals(op))
            return CONTAINS;

        return DEFAULT_VALUE;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * The distance conditions share tokens with the plain comparisons, so turning a token back
     * into a distance condition needs the field passed to fromServerOperator. RANGE, the brackets,
     * IS_NULL and DEFAULT_VALUE have no server token and give "". cond must be non-null.
     */
    public static String getServerOperator(AdvancedSearchCondition cond) {
        if (cond.equals(EQUALS)) {
            return "=";
        } else if (cond.equals(NOT_EQUALS)) {
            return "!=";
        } else if (cond.equals(GREATER)) {
            return ">";
        } else if (cond.equals(GREATER_OR_EQUAL)) {
            return ">=";
        } else if (cond.equals(LESS)) {
            return "<";
        } else if (cond.equals(LESS_OR_EQUAL)) {
            return "<=";
        } else if (cond.equals(CONTAINS)) {
            return "contains";
        } else if (cond.equals(DOES_NOT_CONTAIN)) {
            return "notContains";
        } else if (cond.equals(WITHIN_X_MILES)) {
            return "<=";
        } else if (cond.equals(BEYOND_X_MILES)) {
            return ">=";
        }
        return "";
    }

    /**
     * Operators that match none of the checks, such as the brackets and IS NULL, return the empty
     * string. Each localized lookup passes an English fallback.
     */
    public String getOperatorUI() {
        String tempRes = "";

        if (operator.equals("="))
            tempRes = "=";

        if (operator.equals("!="))
            tempRes = Utils.getLocalString("notEqualSearchOperator", "NOT =");

        if (operator.equals("LIKE"))
            tempRes = Utils.getLocalString("containsSearchOperator", "contains");

        if (operator.equals("NOT LIKE"))
            tempRes = Utils.getLocalString("notContainSearchOperator", "does not contain");

        if (operator.equals("<"))
            tempRes = "<";

        if (operator.equals(">"))
            tempRes = ">";

        if (operator.equals("<="))
            tempRes = "<=";

        if (operator.equals(">="))
            tempRes = ">=";

        if (operator.equals("<->"))
            tempRes = Utils.getLocalString("rangeSearchOperator", "range");

        // Only the exact value "Miles" selects the mile labels; any other unit value, null
        // included, selects kilometers.
        if (operator.equals("<-")) {
            tempRes = "Miles".equals(SnappiiApplication.getInstance().getDistanceUnits()) ?
                    Utils.getLocalString("withinXMilesSearchOperator", "within X miles") :
                    Utils.getLocalString("withinXKilometersSearchOperator", "within X kilometers");
        }

        if (operator.equals("->")) {
            tempRes = "Miles".equals(SnappiiApplication.getInstance().getDistanceUnits()) ?
                    Utils.getLocalString("beyondXMilesSearchOperator", "beyond X miles") :
                    Utils.getLocalString("beyondXKilometersSearchOperator", "beyond X Kilometers");
        }
        return tempRes;
    }
}
