package com.solrafen.snappii.config.controls;

/**
 * The data source field whose values a choice list offers.
 */
public class ChoiceFromDBOptions {
    /**
     * Both fields are final, so pointing at another field needs a new instance.
     */
    private final int dataSourceId;
    private final String fieldId;

    public ChoiceFromDBOptions(int dataSourceId, String fieldId) {
        this.dataSourceId = dataSourceId;
        this.fieldId = fieldId;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
