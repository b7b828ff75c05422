package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets new field values on the records its conditions pick.
 */
public class UpdateDataQuery extends DataQueryWithWhere {
    /**
     * The system field that holds a record's key; conditions may name it like any field.
     */
    public static final String PRIMARY_KEY_FIELD = "snappiiPrimaryKey";

    private Map<String, String> newValues = new HashMap<>();

    /**
     * Updates the one record with this key.
     */
    public static UpdateDataQuery create(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) {
        UpdateDataQuery query = new UpdateDataQuery();
        query.setDataSourceId(dataSourceId);
        // The caller's map is kept as is, not copied, so later changes to it show up in the set
        // clause.
        query.newValues = values;
        // The only condition is that the key field equals the given key.
        query.getWhereItems().add(new WhereItem(primaryKeyField(), AdvancedSearchCondition.EQUALS, snappiiPrimaryKey, "AND"));
        return query;
    }

    static DataField primaryKeyField() {
        DataField field = new DataField();
        field.setId(PRIMARY_KEY_FIELD);
        field.setFieldType("text");
        return field;
    }

    public Map<String, String> getNewValues() {
        return newValues;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The new values go in as one JSON string inside the query object, not as a nested object.
        return super.toJson()
                .put("operation", "update")
                .put("setClause", new JSONObject(newValues).toString());
    }
}
