/*
 * Reads list and chart options from the app definition's JSON: sort fields into an ordered
 * field-to-order map, filter conditions into a ServerSearchConditions, and the "requestParams"
 * object into a string map. Field ids written as "<name>" lose their brackets before use.
 * Conditions are matched to fields of the given data source, and a missing data source leaves the
 * field null.
 */
package com.solrafen.snappii.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the sort and filter options of lists, charts and forms.
 */
public class ParsingUtils {

    /**
     * Sort order by field id: "ASC" or "DESC".
     */
    public static class ServerSortConditions {
        /**
         * Insertion order keeps the order of "sortFields", so the first entry is the primary sort;
         * a repeated field id keeps its first position, but the later order replaces the earlier
         * one.
         */
        public LinkedHashMap<String, String> serverSortOptions = new LinkedHashMap<>();
    }

    /**
     * {"sortFields": [{"fieldId": "&lt;name&gt;", "order": "ASC"}]}; a missing element sorts
     * nothing.
     */
    public static ServerSortConditions parseServerSortConditions(JsonElement element) {
        ServerSortConditions conditions = new ServerSortConditions();
        if (element != null && element.isJsonObject() && element.getAsJsonObject().has("sortFields")) {
            for (JsonElement sortField : element.getAsJsonObject().getAsJsonArray("sortFields")) {
                JsonObject json = sortField.getAsJsonObject();
                // An entry without "order" sorts ascending.
                String order = json.has("order") ? json.get("order").getAsString() : "ASC";
                conditions.serverSortOptions.put(stripBrackets(json.get("fieldId").getAsString()), order);
            }
        }
        return conditions;
    }

    /**
     * {"conditions": [{"fieldId": "&lt;status&gt;", "operator": "=", "value": "open", "logic":
     * "AND"}]}, the operators as the server writes them; a missing element filters nothing.
     */
    public static ServerSearchConditions parseServerConditions(JsonElement element, DataSource dataSource) {
        ServerSearchConditions conditions = new ServerSearchConditions();
        if (element != null && element.isJsonObject() && element.getAsJsonObject().has("conditions")) {
            for (JsonElement conditionElement : element.getAsJsonObject().getAsJsonArray("conditions")) {
                JsonObject json = conditionElement.getAsJsonObject();
                String fieldId = stripBrackets(json.get("fieldId").getAsString());
                // field is null without a data source or for an id the source does not know; the
                // operator lookup still gets that null.
                DataField field = dataSource == null ? null : dataSource.getFieldById(fieldId);
                AdvancedSearchCondition operator = AdvancedSearchCondition.fromServerOperator(json.get("operator").getAsString(), field);
                // A condition without "logic" is joined with AND.
                String logic = json.has("logic") ? json.get("logic").getAsString() : "AND";
                conditions.addCondition(field, operator, json.get("value").getAsString(), logic);
            }
        }
        return conditions;
    }

    /**
     * The "requestParams" object sent along with the select, or null.
     */
    public static Map<String, String> parseRequestParams(JsonObject json, DataSource dataSource) {
        // An absent key gives null, while a present but empty object gives an empty map.
        if (!json.has("requestParams")) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> param : json.getAsJsonObject("requestParams").entrySet()) {
            // getAsString also turns numbers and booleans into text, e.g. 5 becomes "5".
            params.put(param.getKey(), param.getValue().getAsString());
        }
        return params;
    }

    private static String stripBrackets(String fieldId) {
        // Every "<" and ">" is removed, not only the outer pair: "<a<b>>" gives "ab".
        return fieldId.replace("<", "").replace(">", "");
    }
}
