package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The filter a control puts on its select. A condition's value may name inputs of the form
 * ("&lt;status&gt;"); their current values, kept per filter name, fill it in.
 */
public class ServerSearchConditions {
    /**
     * An input name is the text between "<" and ">" with no bracket inside: in "<a<b>" only "b" is
     * named.
     */
    private static final Pattern VARIABLE = Pattern.compile("<([^<>]+)>");

    public Map<String, String> requestParams;
    /** Filled by replaceVariables: the conditions with their inputs' values in place. */
    public List<WhereItem> whereItems = new ArrayList<>();

    private final List<WhereItem> conditions = new ArrayList<>();
    /**
     * Filter name, then input name, then that input's value.
     */
    private final Map<String, HashMap<String, SValue>> filterValues = new HashMap<>();

    public void addCondition(DataField field, AdvancedSearchCondition condition, String value, String logic) {
        conditions.add(new WhereItem(field, condition, value, logic));
    }

    public void setSearchFilterValues(HashMap<String, SValue> values, String filterName) {
        // The map is kept as given, so later changes to it show up here.
        filterValues.put(filterName, values);
    }

    public HashMap<String, SValue> getSearchFilterValues(String filterName) {
        return filterValues.get(filterName);
    }

    /**
     * The inputs the conditions name, in order, each once.
     */
    public List<String> getVariables() {
        Set<String> variables = new LinkedHashSet<>();
        for (WhereItem condition : conditions) {
            // A condition with a null value names no input.
            Matcher matcher = VARIABLE.matcher(condition.getValue() == null ? "" : condition.getValue());
            while (matcher.find()) {
                // The set keeps first-appearance order and lists an input named twice only once.
                variables.add(matcher.group(1));
            }
        }
        return new ArrayList<>(variables);
    }

    /**
     * True when every named input has a value under this filter name.
     */
    public boolean isFilterReady(String filterName) {
        HashMap<String, SValue> values = filterValues.get(filterName);
        for (String variable : getVariables()) {
            // With no inputs named, the filter is ready even when no values are set.
            if (values == null || values.get(variable) == null) {
                return false;
            }
        }
        return true;
    }

    public void clearValues() {
        filterValues.clear();
    }

    /**
     * The conditions with the values of their inputs under this filter name filled in (in
     * whereItems), and the request parameters.
     */
    public ServerSearchConditions replaceVariables(String filterName) {
        ServerSearchConditions replaced = new ServerSearchConditions();
        // The result shares this request parameters map.
        replaced.requestParams = requestParams;
        // An empty query only collects the filled-in items. This object's conditions stay as they
        // are, so another filter name can be filled in later. The result has no conditions of its
        // own.
        replaced.whereItems = assignToQuery(filterName, new SelectDataQuery()).getWhereItems();
        return replaced;
    }

    /**
     * Adds the conditions, their inputs' values filled in, and the request parameters to the
     * query.
     */
    public SelectDataQuery assignToQuery(String filterName, SelectDataQuery query) {
        HashMap<String, SValue> values = filterValues.get(filterName);
        for (WhereItem condition : conditions) {
            Matcher matcher = VARIABLE.matcher(condition.getValue() == null ? "" : condition.getValue());
            // appendReplacement here takes a StringBuffer.
            StringBuffer value = new StringBuffer();
            while (matcher.find()) {
                SValue variable = values == null ? null : values.get(matcher.group(1));
                // quoteReplacement makes a "$" or "\" in a value literal. An input without a value
                // becomes "": "<status>" with no status gives "".
                matcher.appendReplacement(value, Matcher.quoteReplacement(variable == null ? "" : variable.getTextValue()));
            }
            matcher.appendTail(value);
            // Appends; items already in the query stay.
            query.getWhereItems().add(new WhereItem(condition.getField(), condition.getCondition(), value.toString(), condition.getLogic()));
        }
        if (requestParams != null) {
            // Set only when present, so otherwise the query keeps its own parameters.
            query.setRequestParams(requestParams);
        }
        return query;
    }
}
