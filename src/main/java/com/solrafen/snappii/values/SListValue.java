/*
 * Multi-selection value whose selected strings live in an insertion-ordered set, with its text
 * being those strings joined by ", ". Emptiness is derived from that set alone, so setEmpty is
 * ignored. Initial data and datasource items are kept beside it and excluded from JSON by
 * annotation.
 */
package com.solrafen.snappii.values;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solrafen.snappii.database.DatasourceItem;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SListValue extends SValue {

    private static final long serialVersionUID = -124953899908137408L;

    @JsonIgnore
    private Set<DatasourceItem> dataSourceItems;

    private Set<String> data = new LinkedHashSet<>();

    @JsonIgnore
    private Set<String> initialData = new LinkedHashSet<>();

    protected final void copyTo(SListValue valueTo) {
        super.copyTo(valueTo);
        // Each set is copied into a new LinkedHashSet, so the clone can add or remove entries
        // without touching the source. A null optional set leaves the clone's own default in
        // place.
        valueTo.data = new LinkedHashSet<>(data);
        if (initialData != null) {
            valueTo.initialData = new LinkedHashSet<>(initialData);
        }
        if (dataSourceItems != null) {
            valueTo.dataSourceItems = new LinkedHashSet<>(dataSourceItems);
        }
    }

    public Set<String> getData() {
        return data;
    }

    public void setData(Set<String> data) {
        this.data = data;
    }

    @Override
    public SListValue clone(String controlId) {
        SListValue listValue = new SListValue();
        copyTo(listValue);
        listValue.setControlId(controlId);
        return listValue;
    }

    @Override
    public String getTextValue() {
        // For example, data {"red", "blue"} gives "red, blue", and empty data gives "".
        return StringUtils.join(getData(), ", ");
    }

    /**
     * setEmpty does nothing here, so the result is empty only because its data set starts empty.
     */
    public static SListValue createEmpty() {
        SListValue sListValue = new SListValue();
        sListValue.setEmpty(true);
        return sListValue;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    public Set<DatasourceItem> getDataSourceItems() {
        return dataSourceItems;
    }

    public void setDataSourceItems(Set<DatasourceItem> dataSourceItems) {
        this.dataSourceItems = dataSourceItems;
    }

    public Set<String> getInitialData() {
        return initialData;
    }

    public void setInitialData(Set<String> initialData) {
        this.initialData = initialData;
    }

    @Override
    public void setEmpty(boolean empty) {
        // emptiness is derived from data
    }

}
