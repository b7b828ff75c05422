package com.solrafen.snappii.database.query;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query on one data source. A query that may be answered from the offline copy while there is
 * no connection says so with canBePerformedOnCachedData (the default).
 */
public abstract class DataQueryBase {
    private int dataSourceId;
    /**
     * True by default; set it to false for a query that must reach the server.
     */
    private boolean canBePerformedOnCachedData = true;

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isCanBePerformedOnCachedData() {
        return canBePerformedOnCachedData;
    }

    public void setCanBePerformedOnCachedData(boolean canBePerformedOnCachedData) {
        this.canBePerformedOnCachedData = canBePerformedOnCachedData;
    }

    /**
     * The query as the parameters of a listOperation command (for a packed request):
     * "operation", "datasourceId" and what the operation needs.
     */
    public JSONObject toJson() throws JSONException {
        // Subclasses add to this object. "operation" comes only from them, so the base alone holds
        // just datasourceId.
        JSONObject json = new JSONObject();
        json.put("datasourceId", dataSourceId);
        return json;
    }
}
