package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.WhereItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query that picks its records by conditions. Each condition joins the one before it by its
 * logic ("AND"/"OR"); brackets group conditions.
 */
public abstract class DataQueryWithWhere extends DataQueryBase {
    private List<WhereItem> whereItems = new ArrayList<>();

    public List<WhereItem> getWhereItems() {
        // Returns the live list, not a copy; builders such as RemoveDataQuery add to it directly.
        return whereItems;
    }

    public void setWhereItems(List<WhereItem> whereItems) {
        // Never null: null becomes an empty list.
        this.whereItems = whereItems != null ? whereItems : new ArrayList<WhereItem>();
    }

    /**
     * The conditions that apply, in order: for a select of child records, those that tie them
     * to the parent record as well.
     */
    List<WhereItem> getEffectiveWhereItems() {
        return whereItems;
    }

    /**
     * [{"field":id,"operator":op,"value":v,"logic":"AND"},..]; a bracket is
     * {"operator":"(" or ")","logic":..}.
     */
    public JSONArray formatWhereClauses() throws JSONException {
        // Subclasses override getEffectiveWhereItems, so the conditions that come from the parent
        // are formatted here too.
        return DataQueryFormatter.formatWhereClause(getEffectiveWhereItems());
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        JSONArray where = formatWhereClauses();
        // With no conditions, the whereClause key is left out rather than sent empty.
        if (where.length() > 0) {
            json.put("whereClause", new JSONObject().put("where", where));
        }
        return json;
    }
}
