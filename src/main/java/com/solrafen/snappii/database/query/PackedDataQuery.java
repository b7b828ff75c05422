package com.solrafen.snappii.database.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several queries sent together, each under its own id.
 */
public class PackedDataQuery {
    /**
     * Keeps queries in the order they were added; reusing an id replaces the query.
     */
    private final Map<String, DataQueryBase> queries = new LinkedHashMap<>();

    public Map<String, DataQueryBase> getQueries() {
        return queries;
    }
}
