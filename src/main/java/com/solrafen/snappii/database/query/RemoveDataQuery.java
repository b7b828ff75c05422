/*
 * Builds the delete operation from the conditions in DataQueryWithWhere. createForValues turns a
 * value list into one bracketed group of equality tests, and toJson adds the "delete" operation to
 * the conditions written by the parent class.
 */
package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the records its conditions pick.
 */
public class RemoveDataQuery extends DataQueryWithWhere {

    /**
     * Removes the records whose field holds any of the values.
     */
    public static RemoveDataQuery createForValues(int dataSourceId, String fieldId, List<String> values) {
        RemoveDataQuery query = new RemoveDataQuery();
        query.setDataSourceId(dataSourceId);
        DataField field = new DataField();
        field.setId(fieldId);
        // Appends to the list getWhereItems returns, which is the query's own list.
        List<WhereItem> where = query.getWhereItems();
        where.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
        // Example: values ["a", "b"] give [( AND, field = a OR, field = b OR, ) AND]; an empty
        // list leaves only the two brackets.
        for (String value : values) {
            where.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, value, "OR"));
        }
        where.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
        return query;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The conditions written by the parent class are the only filter; a query without
        // conditions sends no "whereClause".
        return super.toJson().put("operation", "delete");
    }
}
