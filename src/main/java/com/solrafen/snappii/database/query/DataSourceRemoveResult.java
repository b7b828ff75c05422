package com.solrafen.snappii.database.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a remove: the keys of the records removed.
 */
public class DataSourceRemoveResult extends DataSourceOperationResult {
    /**
     * Empty, not null, until set; the setter keeps the list it is given without copying it.
     */
    private List<String> affectedPrimaryKeys = new ArrayList<>();

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = affectedPrimaryKeys;
    }
}
