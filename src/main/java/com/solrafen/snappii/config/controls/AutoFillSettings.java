/*
 * Carries the settings that pick one record of the data source dataSourceId, through an aggregate
 * function, sort conditions and filter conditions. It also holds the DataMapping pairs that say
 * which field fills which input. The useFieldsMapping flag is kept beside that list; this class
 * only stores it and never reads it.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a form's inputs from a record of a data source: which record (the aggregate function,
 * sort and filter) and which field goes to which input.
 */
public class AutoFillSettings {
    private boolean useFieldsMapping;
    private int dataSourceId;
    /**
     * The aggregate function, sort options and filter options stay null until their setters run,
     * so readers must allow for null.
     */
    private AggregateFunction aggregateFunction;
    private ParsingUtils.ServerSortConditions sortOptions;
    private ServerSearchConditions filterOptions;
    /**
     * Final and without a setter, so callers fill it through getFieldsMapping. The getter returns
     * the live list, so entries added through it stay in these settings.
     */
    private final List<DataMapping> fieldsMapping = new ArrayList<>();

    public boolean isUseFieldsMapping() {
        return useFieldsMapping;
    }

    public void setUseFieldsMapping(boolean useFieldsMapping) {
        this.useFieldsMapping = useFieldsMapping;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public ParsingUtils.ServerSortConditions getSortOptions() {
        return sortOptions;
    }

    public ServerSearchConditions getFilterOptions() {
        return filterOptions;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    public void setSortOptions(ParsingUtils.ServerSortConditions sortOptions) {
        this.sortOptions = sortOptions;
    }

    public void setFilterOptions(ServerSearchConditions filterOptions) {
        this.filterOptions = filterOptions;
    }

    public List<DataMapping> getFieldsMapping() {
        return fieldsMapping;
    }
}
