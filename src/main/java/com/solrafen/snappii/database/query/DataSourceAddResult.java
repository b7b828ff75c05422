package com.solrafen.snappii.database.query;

/**
 * Outcome of an add: the key the new record got.
 */
public class DataSourceAddResult extends DataSourceOperationResult {
    /**
     * Null until set; an update result sets it to its first changed key.
     */
    private String snappiiPrimaryKey;

    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }
}
