package com.solrafen.snappii.database.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of a packed request by the id of each query.
 */
public class DataSourcePackedRequestResult extends DataSourceOperationResult {
    /**
     * Keeps results in the order they were set; a repeated query id replaces its earlier result.
     */
    private final Map<String, DataSourceOperationResult> resultsMap = new LinkedHashMap<>();

    public Map<String, DataSourceOperationResult> getResultsMap() {
        return resultsMap;
    }

    public void setResultFor(String queryId, DataSourceOperationResult result) {
        resultsMap.put(queryId, result);
    }
}
