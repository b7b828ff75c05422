/*
 * Describes one record to add, with its data source and field values. toJson writes the values for
 * the server's "add" operation.
 */
package com.solrafen.snappii.database.query;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one record with the given field values.
 */
public class AddDataQuery extends DataQueryBase {
    /**
     * create puts the caller's map here without copying it, so changes the caller later makes to
     * that map still reach toJson.
     */
    private Map<String, String> values = new HashMap<>();

    public static AddDataQuery create(int dataSourceId, Map<String, String> values) {
        AddDataQuery query = new AddDataQuery();
        query.setDataSourceId(dataSourceId);
        query.values = values;
        return query;
    }

    public Map<String, String> getValues() {
        return values;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // setClause carries the values as a JSON string inside the JSON, not as a nested object.
        return super.toJson()
                .put("operation", "add")
                .put("setClause", new JSONObject(values).toString());
    }
}
