/*
 * Evaluates formulas as JavaScript through Rhino and returns the result as text of a data type.
 * valueToString and valuesArrayToString turn control and field values into typed tokens.
 * executeExpression then replaces user tags and device tags with tokens, rewrites every token as a
 * script literal, evaluates the script and converts the result back by data type. One sealed
 * standard-object scope is built on first use and shared by all evaluations; each evaluation runs
 * in its own child scope of it.
 */
package com.solrafen.snappii.formulas;

import android.os.Build;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import timber.log.Timber;

/**
 * Formulas are JavaScript expressions with variables in angle brackets: {@code <Price> * <Qty>},
 * {@code <Total> > 100}, {@code [1,2].indexOf(<Count>) >= 0}. A variable's value is put in as a
 * typed token (STRING{"text"}, NUMBER{12.5}, DATE{millis}, BOOLEAN{true}, a list as [..]), as
 * UserLoginInfo does for the user's tags; the tokens become script literals and Rhino evaluates
 * the expression. A number that is empty or not a number is NaN, so arithmetic on it gives an
 * empty result rather than 0.
 */
public class FormulasEngine {

    // <name>, <name.field>, <user.location.latitude>; no blank next to the brackets, so "a < b" is none
    public static final Pattern variablesPattern = Pattern.compile("<([^<>\\s](?:[^<>]*[^<>\\s])?)>");

    /**
     * Group 1 is a whole quoted literal, escapes included, so braces or "NUMBER{" inside quoted
     * text are not read as a token; groups 2 and 3 hold the kind and raw content of the other
     * tokens, which cannot contain braces.
     */
    private static final Pattern typedValuePattern = Pattern.compile(
            "STRING\\{(\"(?:[^\"\\\\]|\\\\.)*\")\\}|(NUMBER|DATE|BOOLEAN)\\{([^{}]*)\\}", Pattern.DOTALL);

    /**
     * Built once by getSharedScope; each call to executeExpression puts its own scope on top of
     * it.
     */
    private static ScriptableObject sharedScope;

    /**
     * The token kind follows the control's data type; see getDataType(Control).
     */
    public static String valueToString(Control control, SValue value) {
        return valueToString(getDataType(control), value);
    }

    public static String valueToString(DataField field, SValue value) {
        return valueToString(getDataType(field), value);
    }

    public static String valueToString(DataType dataType, SValue value) {
        // Two or more items become an array, e.g. {"2","5"} as NUMBER gives [NUMBER{2},NUMBER{5}];
        // one item is a bare token, and an empty list gives the type's empty token, such as
        // NUMBER{}, which later becomes NaN.
        if (value instanceof SListValue) {
            Set<String> data = ((SListValue) value).getData();
            if (data.size() > 1) {
                List<String> items = new ArrayList<>();
                for (String item : data) {
                    items.add(typedValue(dataType, item));
                }
                return "[" + StringUtils.join(items, ",") + "]";
            }
            return typedValue(dataType, data.isEmpty() ? "" : data.iterator().next());
        }
        // Boolean and calendar values take their token from their own kind, whatever the data
        // type; an empty or null calendar gives DATE{}, later NaN.
        if (value instanceof SBooleanValue) {
            return "BOOLEAN{" + ((SBooleanValue) value).isChecked() + "}";
        }
        if (value instanceof SCalendarValue) {
            SCalendarValue calendarValue = (SCalendarValue) value;
            boolean empty = calendarValue.isEmpty() || calendarValue.getCalendar() == null;
            return "DATE{" + (empty ? "" : calendarValue.getCalendar().getTimeInMillis()) + "}";
        }
        // A null value counts as empty text.
        return typedValue(dataType, value == null ? "" : value.getTextValue());
    }

    public static String valuesArrayToString(DataField field, Iterable<SValue> values, DataType dataType) {
        List<String> items = new ArrayList<>();
        for (SValue value : values) {
            // When the field is given, its type wins over dataType.
            items.add(field != null ? valueToString(field, value) : valueToString(dataType, value));
        }
        return "[" + StringUtils.join(items, ",") + "]";
    }

    /**
     * The expression's result as text of the data type: a number as "12.5", a date in the form the
     * device shows it, a condition as "true" or "false". An expression that can't be evaluated
     * (a variable left without a value, a syntax error) gives "".
     */
    public static String executeExpression(String formula, DataType dataType) {
        // Order matters: user and device tags become tokens first, and only then are all tokens,
        // including those put in by valueToString, turned into literals in one pass.
        String expression = UserLoginInfo.replaceUserTags(formula, SnappiiApplication.getInstance().getUserInfo(), true);
        expression = replaceDeviceTags(expression);
        expression = typedValuesToScript(expression);
        // Context.enter binds a context to this thread; the finally block pairs it with exit even
        // when evaluation throws.
        Context context = Context.enter();
        try {
            // Android can't load generated classes: interpret
            context.setOptimizationLevel(-1);
            context.setLanguageVersion(Context.VERSION_ES6);
            // A fresh object per call with the shared scope as prototype and no parent: names
            // resolve to the standard objects, while anything a formula declares stays on this
            // object and cannot reach later calls.
            Scriptable scope = context.newObject(getSharedScope(context));
            scope.setPrototype(getSharedScope(context));
            scope.setParentScope(null);
            Object result = context.evaluateString(scope, expression, "formula", 1, null);
            return resultToString(result, dataType);
        } catch (RhinoException e) {
            Timber.w("Formula %s not evaluated: %s", expression, e.getMessage());
            return "";
        } finally {
            Context.exit();
        }
    }

    /**
     * Controls of any other type count as text.
     */
    public static DataType getDataType(Control control) {
        if (control instanceof CalculatedField) {
            return ((CalculatedField) control).getFieldType();
        } else if (control instanceof TextInput) {
            return ((TextInput) control).getDataType();
        } else if (control instanceof DatetimeInput) {
            return ((DatetimeInput) control).getFormat();
        } else if (control instanceof BooleanInput) {
            return DataType.BOOLEAN;
        }
        return DataType.TEXT;
    }

    /**
     * A null field counts as text; date field types are mapped through DateTimeUtils before the
     * general mapping.
     */
    private static DataType getDataType(DataField field) {
        if (field == null) {
            return DataType.TEXT;
        }
        if (DateTimeUtils.isDateDataField(field.getFieldType())) {
            return DateTimeUtils.convertDataFieldTypeToDateType(field.getFieldType());
        }
        return DataType.dataFieldToDataType(field.getFieldType());
    }

    private static String typedValue(DataType dataType, String text) {
        switch (dataType) {
            case NUMBER:
            case CURRENCY:
                // Text that is not a number gives NUMBER{}.
                return "NUMBER{" + toNumber(text) + "}";
            case DATE:
            case TIME:
            case DATETIME:
            case FULL_TIME:
                // Blank or unparsable text gives DATE{}.
                Date date = StringUtils.isBlank(text) ? null
                        : DateTimeUtils.localStringToDate(text, DateTimeUtils.convertDateTypeToDataFieldType(dataType));
                return "DATE{" + (date == null ? "" : date.getTime()) + "}";
            case BOOLEAN:
                // Only "true" or "yes" in any case, or "1", count as true; "Y" or "on" give false.
                return "BOOLEAN{" + ("true".equalsIgnoreCase(text) || "1".equals(text) || "yes".equalsIgnoreCase(text)) + "}";
            default:
                return "STRING{" + toScriptString(text) + "}";
        }
    }

    // "" for text that is no number
    private static String toNumber(String text) {
        try {
            // trim, then toPlainString keeps exponents out of the script: "1E+3" gives "1000" and
            // " 12.50 " gives "12.50"; "" throws and gives "".
            return new BigDecimal(text.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String toScriptString(String text) {
        // Backslashes are escaped first so the escapes added next are not doubled: a"b\ becomes
        // "a\"b\\". U+2028 and U+2029 are escaped because they end a line inside a JavaScript
        // string literal.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "\"";
    }

    private static String replaceDeviceTags(String expression) {
        // Index by index, these values must match the order of Utils.DEVICE_VALUES; defaultString
        // turns a null into "".
        String[] deviceValues = {Build.VERSION.RELEASE, Build.MODEL, Locale.getDefault().getLanguage()};
        for (int i = 0; i < Utils.DEVICE_VALUES.length; i++) {
            expression = expression.replace(Utils.DEVICE_VALUES[i], "STRING{" + toScriptString(StringUtils.defaultString(deviceValues[i])) + "}");
        }
        return expression;
    }

    private static String typedValuesToScript(String expression) {
        Matcher matcher = typedValuePattern.matcher(expression);
        StringBuffer script = new StringBuffer();
        while (matcher.find()) {
            String literal;
            // A quoted string is already a literal. BOOLEAN is true only for "true" in any case.
            // NUMBER and DATE both go through toNumber: NUMBER{12.5} gives 12.5, DATE{} gives NaN.
            if (matcher.group(1) != null) {
                literal = matcher.group(1);
            } else if ("BOOLEAN".equals(matcher.group(2))) {
                literal = String.valueOf(Boolean.parseBoolean(matcher.group(3).trim()));
            } else {
                String number = toNumber(matcher.group(3));
                literal = number.isEmpty() ? "NaN" : number;
            }
            // quoteReplacement keeps a "$" or "\" in the literal from being read as a group
            // reference.
            matcher.appendReplacement(script, Matcher.quoteReplacement(literal));
        }
        matcher.appendTail(script);
        return script.toString();
    }

    private static String resultToString(Object result, DataType dataType) {
        if (result == null || result instanceof Undefined) {
            return "";
        }
        switch (dataType) {
            case NUMBER:
            case CURRENCY: {
                // Without this, blank text would become 0 through Context.toNumber.
                if (result instanceof CharSequence && StringUtils.isBlank(result.toString())) {
                    return "";
                }
                double number = Context.toNumber(result);
                // NaN and infinite results, such as 1/0, give "".
                if (Double.isNaN(number) || Double.isInfinite(number)) {
                    return "";
                }
                // Up to five decimals with trailing zeros dropped: 2/3 gives "0.66667", 12.0 gives
                // "12".
                return com.solrafen.snappii.utils.StringUtils.createFormatWithDecimalSeparator("#.#####").format(number);
            }
            case DATE:
            case TIME:
            case DATETIME:
            case FULL_TIME: {
                Date date;
                // Text is parsed as a local date string; any other result counts as epoch millis,
                // so DATE{t} + 86400000 is one day later.
                if (result instanceof CharSequence) {
                    date = DateTimeUtils.localStringToDate(result.toString(), DateTimeUtils.convertDateTypeToDataFieldType(dataType));
                } else {
                    double millis = Context.toNumber(result);
                    date = Double.isNaN(millis) ? null : new Date((long) millis);
                }
                return date == null ? "" : DateTimeUtils.convertDateToLocalString(date, dataType);
            }
            case BOOLEAN:
                // JavaScript truthiness: 0, "" and NaN are false, but the text "false" is true.
                return String.valueOf(Context.toBoolean(result));
            default:
                return Context.toString(result);
        }
    }

    /**
     * Synchronized so that concurrent first calls build one scope; the second argument seals the
     * standard objects against changes by formulas.
     */
    private static synchronized Scriptable getSharedScope(Context context) {
        if (sharedScope == null) {
            sharedScope = context.initSafeStandardObjects(null, true);
        }
        return sharedScope;
    }
}
