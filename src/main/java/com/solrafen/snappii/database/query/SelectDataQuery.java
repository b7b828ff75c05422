/*
 * Holds everything that describes one select and turns it into the server's select or aggregate
 * command. When a parent record is set, getEffectiveWhereItems puts the relationship conditions
 * ahead of the query's own conditions, which are wrapped in brackets. The parent classes write
 * those combined conditions, and toJson adds paging, the operation and the sort. equals and
 * hashCode make two selects with the same settings compare equal.
 */
package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.ServerRequestParam;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A select on a data source: conditions, sort, paging, and the aggregates or fields to return.
 * Paging counts in pages: start is the index of the page of pageSize records.
 */
public class SelectDataQuery extends DataQueryWithWhere {
    /**
     * Used until setPageSize is called.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Aggregates to compute, by the name of the result column.
     */
    public static class Aggregates {
        /**
         * Insertion order is kept, so the aggregates come back in the order they were added.
         */
        private final Map<String, AggregateFunction> aggregateFunctions = new LinkedHashMap<>();

        public Map<String, AggregateFunction> getAggregateFunctions() {
            return aggregateFunctions;
        }
    }

    /**
     * Page index from 0, not a record offset: start 2 with pageSize 20 means records 40 to 59.
     */
    private int start;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private List<SortOption> sortOptions = new ArrayList<>();
    private List<ServerRequestParam> requestParams = new ArrayList<>();
    /**
     * Never null, as the setter replaces null with none(); toJson relies on that when it checks
     * the function type.
     */
    private AggregateFunction aggregateFunction = AggregateFunction.none();
    /**
     * Null until set.
     */
    private Aggregates aggregates;
    private String groupBy;
    private List<DataField> selectFields;
    private DatasourceItem parentDataSourceItem;
    /**
     * Defaults to true, so a select may be answered from the memory cache unless a caller turns it
     * off.
     */
    private boolean allowSelectFromCache = true;
    private boolean ignoreRelations;

    /**
     * A bracket that opens or closes a group of conditions, joined to what is before it by
     * logic.
     */
    public static WhereItem makeBracket(AdvancedSearchCondition bracket, String logic) {
        return new WhereItem(null, bracket, "", logic);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    /**
     * Field id to "ASC"/"DESC", in sort order.
     */
    public void setSortOptions(Map<String, String> sortOptions) {
        // Builds a new list on each call in the map's iteration order, so the sort order is only
        // fixed when that map keeps order (a LinkedHashMap, for example); null clears all sort
        // keys.
        this.sortOptions = new ArrayList<>();
        if (sortOptions != null) {
            for (Map.Entry<String, String> option : sortOptions.entrySet()) {
                this.sortOptions.add(new SortOption(option.getKey(), option.getValue()));
            }
        }
    }

    public List<ServerRequestParam> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        // Same as setSortOptions: a new list each call in map order, and null clears it.
        this.requestParams = new ArrayList<>();
        if (requestParams != null) {
            for (Map.Entry<String, String> param : requestParams.entrySet()) {
                this.requestParams.add(new ServerRequestParam(param.getKey(), param.getValue()));
            }
        }
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction != null ? aggregateFunction : AggregateFunction.none();
    }

    public Aggregates getAggregates() {
        return aggregates;
    }

    public void setAggregates(Aggregates aggregates) {
        this.aggregates = aggregates;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setSelectFields(List<DataField> selectFields) {
        this.selectFields = selectFields;
    }

    public DatasourceItem getParentDataSourceItem() {
        return parentDataSourceItem;
    }

    /**
     * Selects only the records that belong to this record of the parent data source.
     */
    public void setParentDataSourceItem(DatasourceItem parentDataSourceItem) {
        this.parentDataSourceItem = parentDataSourceItem;
    }

    public boolean isAllowSelectFromCache() {
        return allowSelectFromCache;
    }

    /**
     * False asks for a fresh answer, never one kept in the memory cache.
     */
    public void setAllowSelectFromCache(boolean allowSelectFromCache) {
        this.allowSelectFromCache = allowSelectFromCache;
    }

    /**
     * True selects without the conditions that tie the records to the parent record.
     */
    public void setIgnoreRelations(boolean ignoreRelations) {
        this.ignoreRelations = ignoreRelations;
    }

    /**
     * The conditions that tie the records to the parent record: the child's link field equals
     * the parent's linked field. A new list each call; empty without a parent or relationship.
     */
    public List<WhereItem> getParentWhereItems() {
        List<WhereItem> items = new ArrayList<>();
        // No relationship conditions when they are turned off, when there is no parent, or when
        // the parent has no data source id.
        if (ignoreRelations || parentDataSourceItem == null || parentDataSourceItem.getDataSourceId() == null) {
            return items;
        }
        // A null relationship between the two data sources leaves the list empty.
        Relationship relationship = RelationshipUtils.getCommonRelationship(getDataSourceId(), parentDataSourceItem.getDataSourceId());
        if (relationship != null) {
            DataField field = new DataField();
            field.setId(relationship.getChildIdField());
            String parentValue = parentDataSourceItem.getRawValues().get(relationship.getParentIdField());
            // Falls back to the parent's primary key when the parent's raw values lack the linked
            // field; example: child field "orderId" and parent field "id" set to "7" give [orderId
            // = 7 AND].
            if (parentValue == null) {
                parentValue = parentDataSourceItem.getPrimaryKey();
            }
            items.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, parentValue, "AND"));
        }
        return items;
    }

    /**
     * The parent's conditions AND (the query's own).
     */
    @Override
    List<WhereItem> getEffectiveWhereItems() {
        // Example: parent condition [orderId = 7] and own [status = open OR status = new] give
        // [orderId = 7 AND, ( AND, status = open, status = new, ) AND], so an OR in the query's
        // own conditions stays inside the group.
        List<WhereItem> parent = getParentWhereItems();
        // Without parent conditions this returns the query's own list itself, not a copy.
        if (parent.isEmpty()) {
            return getWhereItems();
        }
        // The list from getParentWhereItems is new on each call, so adding to it leaves the
        // query's own conditions unchanged.
        if (!getWhereItems().isEmpty()) {
            parent.add(makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
            parent.addAll(getWhereItems());
            parent.add(makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
        }
        return parent;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Paging is always sent, even for aggregates; the conditions come from the parent classes.
        JSONObject json = super.toJson()
                .put("start", start)
                .put("pageSize", pageSize);
        // Any function other than NONE switches the operation to "aggregate" and sends the
        // function's text.
        if (aggregateFunction.getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {
            json.put("operation", "select");
        } else {
            json.put("operation", "aggregate").put("function", aggregateFunction.toString());
        }
        // The sort array is nested inside an object under the same key; an empty sort list leaves
        // "orderBy" out.
        if (!sortOptions.isEmpty()) {
            json.put("orderBy", new JSONObject().put("orderBy", DataQueryFormatter.formatSortClause(this)));
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so a subclass instance never equals a plain
        // SelectDataQuery.
        if (o == null || getClass() != o.getClass()) return false;
        SelectDataQuery that = (SelectDataQuery) o;
        // The query's own conditions are compared, not the effective ones; the parent record is
        // compared separately.
        return getDataSourceId() == that.getDataSourceId()
                && start == that.start
                && pageSize == that.pageSize
                && allowSelectFromCache == that.allowSelectFromCache
                && ignoreRelations == that.ignoreRelations
                && isCanBePerformedOnCachedData() == that.isCanBePerformedOnCachedData()
                && getWhereItems().equals(that.getWhereItems())
                && sortOptions.equals(that.sortOptions)
                && requestParams.equals(that.requestParams)
                && aggregateFunction.equals(that.aggregateFunction)
                && Objects.equals(aggregates, that.aggregates)
                && Objects.equals(groupBy, that.groupBy)
                && Objects.equals(selectFields, that.selectFields)
                && Objects.equals(parentDataSourceItem, that.parentDataSourceItem);
    }

    @Override
    public int hashCode() {
        // Hashes only some of the fields that equals compares, so equal queries still get equal
        // hashes.
        return Objects.hash(getDataSourceId(), start, pageSize, getWhereItems(), sortOptions, requestParams, aggregateFunction, groupBy, parentDataSourceItem);
    }
}
