package com.solrafen.snappii.database.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of an update: the keys of the records changed. It is an add result too, as the submit
 * of a form either adds or updates.
 */
public class DataSourceUpdateResult extends DataSourceAddResult {
    private List<String> affectedPrimaryKeys = new ArrayList<>();

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = affectedPrimaryKeys;
        // The first changed key becomes the add result's key, or null when nothing changed. A null
        // list throws here.
        setSnappiiPrimaryKey(affectedPrimaryKeys.isEmpty() ? null : affectedPrimaryKeys.get(0));
    }
}
