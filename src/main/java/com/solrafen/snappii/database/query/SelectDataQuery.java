package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.utils.AggregateFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A select on a data source: conditions, sort, paging, and the aggregates or fields to return.
 */
public class SelectDataQuery {

    /**
     * Aggregates to compute, by the name of the result column.
     */
    public static class Aggregates {
        private final Map<String, AggregateFunction> aggregateFunctions = new LinkedHashMap<>();

        public Map<String, AggregateFunction> getAggregateFunctions() {
            return aggregateFunctions;
        }
    }

    private int dataSourceId;
    private List<WhereItem> whereItems = new ArrayList<>();
    private LinkedHashMap<String, String> sortOptions = new LinkedHashMap<>();
    private Map<String, String> requestParams;
    private int pageSize;
    private AggregateFunction aggregateFunction;
    private Aggregates aggregates;
    private String groupBy;
    private List<DataField> selectFields;
    private DatasourceItem parentDataSourceItem;

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public List<WhereItem> getWhereItems() {
        return whereItems;
    }

    public void setWhereItems(List<WhereItem> whereItems) {
        this.whereItems = whereItems;
    }

    public void setSortOptions(LinkedHashMap<String, String> sortOptions) {
        this.sortOptions = sortOptions;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    public void setAggregates(Aggregates aggregates) {
        this.aggregates = aggregates;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setSelectFields(List<DataField> selectFields) {
        this.selectFields = selectFields;
    }

    /**
     * Selects only the records that belong to this record of the parent data source.
     */
    public void setParentDataSourceItem(DatasourceItem parentDataSourceItem) {
        this.parentDataSourceItem = parentDataSourceItem;
    }
}
