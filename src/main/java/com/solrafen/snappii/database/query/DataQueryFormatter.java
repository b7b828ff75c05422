/*
 * Turns condition lists and sort keys into the JSON arrays sent to the server. DataQueryWithWhere
 * calls formatWhereClause for every query with conditions, and SelectDataQuery calls
 * formatSortClause.
 */
package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.SortOption;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the conditions and sort keys of queries in the form the server reads.
 */
public class DataQueryFormatter {

    /**
     * Package-private; formatWhereClauses in DataQueryWithWhere is the path in. An empty list
     * gives an empty array, which toJson then leaves out.
     */
    static JSONArray formatWhereClause(List<WhereItem> whereItems) throws JSONException {
        JSONArray where = new JSONArray();
        for (WhereItem item : whereItems) {
            JSONObject clause = new JSONObject();
            AdvancedSearchCondition condition = item.getCondition();
            // Brackets have no field, so they get only an operator and a logic, no "field" or
            // "value".
            if (item.getField() != null) {
                clause.put("field", item.getField().getId());
            }
            // The server's own operator name wins; an empty one falls back to the condition's
            // operator.
            String operator = AdvancedSearchCondition.getServerOperator(condition);
            clause.put("operator", StringUtils.isEmpty(operator) ? condition.getOperator() : operator);
            if (item.getField() != null) {
                // A null value is sent as the empty string.
                clause.put("value", item.getValue() != null ? item.getValue() : "");
            }
            // A null or empty logic becomes "AND".
            clause.put("logic", StringUtils.defaultIfEmpty(item.getLogic(), "AND"));
            where.put(clause);
        }
        return where;
    }

    /**
     * [{"field":id,"direction":"asc"|"desc"},..]
     */
    public static JSONArray formatSortClause(SelectDataQuery query) throws JSONException {
        JSONArray orderBy = new JSONArray();
        // A null sort list gives an empty array instead of failing.
        if (query.getSortOptions() != null) {
            for (SortOption option : query.getSortOptions()) {
                orderBy.put(new JSONObject()
                        .put("field", option.getFieldId())
                        .put("direction", option.isDescending() ? "desc" : "asc"));
            }
        }
        return orderBy;
    }
}
