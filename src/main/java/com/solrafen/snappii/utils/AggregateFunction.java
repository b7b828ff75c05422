package com.solrafen.snappii.utils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * An aggregate over a data source as the definition writes it: "SUM(&lt;price&gt;)", "COUNT",
 * "FIRST", "LAST"; any other text is a custom expression.
 */
public class AggregateFunction implements Serializable {
    /**
     * A letter-only name, optionally followed by one parenthesised field with or without angle
     * brackets and spaces. "SUM( <price> )" gives "SUM" and "price". Text with more after it, such
     * as "SUM(a)+1", does not match and becomes CUSTOM.
     */
    private static final Pattern FUNCTION = Pattern.compile("\\s*([A-Za-z]+)\\s*(?:\\(\\s*<?([^<>()]*?)>?\\s*\\))?\\s*");

    private final DataSourceEnums.AggregateFunctionType functionType;
    private final String affectedField;
    private final String expression;

    private AggregateFunction(DataSourceEnums.AggregateFunctionType functionType, String affectedField, String expression) {
        this.functionType = functionType;
        this.affectedField = affectedField;
        this.expression = expression;
    }

    public static AggregateFunction none() {
        return new AggregateFunction(DataSourceEnums.AggregateFunctionType.NONE, null, "");
    }

    public static AggregateFunction fromString(String text) {
        if (StringUtils.isBlank(text)) {
            return none();
        }
        Matcher matcher = FUNCTION.matcher(text);
        if (matcher.matches()) {
            try {
                // Upper-cased in Locale.US so that "sum" finds SUM whatever the device locale is.
                // An unknown name makes valueOf throw, which falls through to CUSTOM.
                DataSourceEnums.AggregateFunctionType type = DataSourceEnums.AggregateFunctionType.valueOf(matcher.group(1).toUpperCase(Locale.US));
                // The written text is kept as the expression, and equality compares it.
                return new AggregateFunction(type, StringUtils.trimToNull(matcher.group(2)), text);
            } catch (IllegalArgumentException e) {
                // not a known function name: a custom expression
            }
        }
        return new AggregateFunction(DataSourceEnums.AggregateFunctionType.CUSTOM, null, text);
    }

    public DataSourceEnums.AggregateFunctionType getFunctionType() {
        return functionType;
    }

    /**
     * The field the function reads, or null for COUNT, FIRST, LAST and custom expressions.
     */
    public String getAffectedField() {
        return affectedField;
    }

    public String getFieldName() {
        return affectedField;
    }

    /**
     * The function as a select request sends it: "SUM(fieldId)", "COUNT"; a custom expression as
     * written; "" for none.
     */
    @Override
    public String toString() {
        if (functionType == DataSourceEnums.AggregateFunctionType.NONE || functionType == DataSourceEnums.AggregateFunctionType.CUSTOM) {
            return expression;
        }
        // For example, SUM with the field "price" gives "SUM(price)", and COUNT without a field
        // gives "COUNT".
        return affectedField == null ? functionType.name() : functionType.name() + "(" + affectedField + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AggregateFunction that = (AggregateFunction) o;
        // The written text is compared, not the field, so "SUM(<a>)" and "SUM(a)" differ even
        // though toString gives the same result. hashCode must use the same two values.
        return functionType == that.functionType && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(functionType, expression);
    }
}
