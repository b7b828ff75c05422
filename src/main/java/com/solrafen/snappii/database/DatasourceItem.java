/*
 * A serializable record of one data source that carries its field values, both as SValue objects
 * and as raw strings. It also holds a link to a parent item for nested records and bookkeeping
 * fields: a key, a last-update time, a deleted flag and a user id. getPrimaryKey returns the
 * stored key if there is one, and otherwise reads the configured key field of the data source from
 * the values. equals and hashCode split in the same way: items with a stored key compare by key
 * and update time, and items without one compare by their field values.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.values.SValue;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DatasourceItem implements Serializable {
    /**
     * A date-time pattern with milliseconds and no time-zone part.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final long serialVersionUID = -5939341609282154525L;

    private Integer dataSourceId;
    private Map<String, SValue> values = new HashMap<>();
    private Map<String, String> rawValues = new HashMap<>();
    private DatasourceItem parentItem;
    private Date snappiiLastUpdate;
    private boolean snappiiIsDeleted;
    private String snappiiPrimaryKey;
    private String snappiiUserId;

    public static DatasourceItem createEmpty() {
        return new DatasourceItem();
    }

    /**
     * The child takes the parent's user id, so parent must not be null.
     */
    public static DatasourceItem createEmptyChild(final DatasourceItem parent, final Integer dataSourceId) {
        final DatasourceItem item = createEmpty();
        item.setParentItem(parent);
        item.setDataSourceId(dataSourceId);
        item.setSnappiiUserId(parent.getSnappiiUserId());
        return item;
    }

    /**
     * Checks only for a non-null item with a data-source id. An item with no values still counts
     * as valid.
     */
    public static boolean isItemValid(final DatasourceItem item) {
        return item!= null && item.getDataSourceId()!= null;
    }

    /**
     * A shallow copy. The copy gets new maps, but the SValue objects and the parent item are
     * shared with the original.
     */
    public DatasourceItem copy() {
        DatasourceItem newInstance = new DatasourceItem();
        newInstance.values.putAll(values);
        newInstance.rawValues.putAll(rawValues);
        newInstance.setParentItem(getParentItem());
        newInstance.dataSourceId = dataSourceId;
        newInstance.snappiiIsDeleted = snappiiIsDeleted;
        newInstance.snappiiUserId = snappiiUserId;
        newInstance.snappiiPrimaryKey = snappiiPrimaryKey;
        newInstance.snappiiLastUpdate = snappiiLastUpdate;
        return newInstance;
    }

    public String getSnappiiUserId() {
        return snappiiUserId;
    }

    public void setSnappiiUserId(String snappiiUserId) {
        this.snappiiUserId = snappiiUserId;
    }

    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey;
    }

    /**
     * Example: with no stored key and a configured key field whose value has text 42, this returns
     * 42. If that field has no value, it returns an empty string.
     */
    public String getPrimaryKey() {
        if(snappiiPrimaryKey != null) {
            return snappiiPrimaryKey;
        } else {
            return getPrimaryKeyFromField();
        }
    }

    private String getPrimaryKeyFromField() {
        String primaryKeyFieldId = getPrimaryKeyFieldIdFromField();
        if(primaryKeyFieldId == null){
            return "";
        }
        SValue sValue = values.get(primaryKeyFieldId);
        return sValue != null ? sValue.getTextValue() : "";
    }

    /**
     * Returns an empty string when there is no data-source id or the id is not in the config.
     * Returns null when the source has no primary-key field, so callers must handle both results.
     */
    public String getPrimaryKeyFieldIdFromField(){
        if(getDataSourceId() == null){
            return "";
        }
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(getDataSourceId());
        if(dataSource == null){
            return "";
        }
        DataField primaryKeyField = dataSource.getPrimaryKeyField();
        return primaryKeyField != null ? primaryKeyField.getId() : null;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }

    public Date getSnappiiLastUpdate() {
        return snappiiLastUpdate;
    }

    public void setSnappiiLastUpdate(Date snappiiLastUpdate) {
        this.snappiiLastUpdate = snappiiLastUpdate;
    }

    public boolean isSnappiiIsDeleted() {
        return snappiiIsDeleted;
    }

    public void setSnappiiIsDeleted(boolean snappiiIsDeleted) {
        this.snappiiIsDeleted = snappiiIsDeleted;
    }

    public Map<String, SValue> getValues() {
        return values;
    }

    public Map<String, String> getRawValues() {
        return rawValues;
    }

    /**
     * Stores the caller's map itself without copying it. Raw values are not touched.
     */
    public void setValues(Map<String, SValue> values) {
        this.values = values;
    }

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public DatasourceItem getParentItem() {
        return parentItem;
    }

    public void setParentItem(DatasourceItem parentItem) {
        this.parentItem = parentItem;
    }

    /**
     * The wrapper has the same parent, data-source id, update time and user id as this item. It
     * has no values, raw values or key, and it is never marked deleted.
     */
    public DatasourceItem createParentWrapper() {
        DatasourceItem parentIntermediateItem = new DatasourceItem();
        parentIntermediateItem.setParentItem(parentItem);
        parentIntermediateItem.setDataSourceId(getDataSourceId());
        parentIntermediateItem.setSnappiiIsDeleted(false);
        parentIntermediateItem.setSnappiiLastUpdate(getSnappiiLastUpdate());
        parentIntermediateItem.setSnappiiUserId(getSnappiiUserId());
        return parentIntermediateItem;
    }

    /**
     * Only the SValue map counts. Raw values are ignored.
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DatasourceItem)) return false;

        DatasourceItem that = (DatasourceItem) o;

        // Equality uses the data source id, the effective primary key and the last update time;
        // items without a stored key also compare their field values, as hashCode hashes them.
        if (dataSourceId != null ? !dataSourceId.equals(that.dataSourceId) : that.dataSourceId != null)
            return false;
        // For an item without a stored key, each call looks up the config to find the key field
        // value.
        if (getPrimaryKey() != null ? !getPrimaryKey().equals(that.getPrimaryKey()) : that.getPrimaryKey() != null)
            return false;
        if (getSnappiiLastUpdate() != null ? !getSnappiiLastUpdate().equals(that.getSnappiiLastUpdate()) : that.getSnappiiLastUpdate() != null)
            return false;
        // An item with a stored key never equals one without, which keeps equal items on the same
        // hashCode branch.
        if (StringUtils.isEmpty(snappiiPrimaryKey) != StringUtils.isEmpty(that.snappiiPrimaryKey))
            return false;
        if (StringUtils.isEmpty(snappiiPrimaryKey) && (values != null ? !values.equals(that.values) : that.values != null))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: two items of the same source with stored key k and the same update time hash
        // alike even when their values differ. Items without a stored key hash by their values
        // instead.
        int result = dataSourceId != null ? dataSourceId.hashCode() : 0;
        if (StringUtils.isNotEmpty(snappiiPrimaryKey)) {
            result = 31 * result + (getPrimaryKey() != null ? getPrimaryKey().hashCode() : 0);
            result = 31 * result + (snappiiLastUpdate != null ? snappiiLastUpdate.hashCode() : 0);
        } else {
            result = 31 * result + (values != null ? values.hashCode() : 0);
        }
        return result;
    }
}
