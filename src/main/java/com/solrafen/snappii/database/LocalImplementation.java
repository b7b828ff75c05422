/*
 * Answers data-source queries from the on-device store and does all the work in memory. Each query
 * reads every record of its data source through the helper and turns the records into
 * DatasourceItem objects. The Matcher then filters them by the query's conditions, and the matches
 * are sorted and then paged or aggregated. Writes find their target keys the same way, pass them
 * to the helper, and report those keys as affected. The helper must be set through
 * setLocalDataSourceHelper before any call, and selects store their match count in the row-count
 * storage. The remote implementations call keep, keepUpdate and forget to copy server data into
 * this store.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.DataSourceHelperImpl;
import com.solrafen.snappii.database.orm.DataSourceRecord;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import timber.log.Timber;

/**
 * Records kept on the device, in the store it is given: the data sources that live on the device,
 * or the offline copy of remote ones. Conditions, sort, paging and aggregates are worked out here
 * on the data source's records.
 */
class LocalImplementation implements Implementation {
    /**
     * select stores each data source's total match count here, counted before paging or
     * aggregation.
     */
    private final DataSourceRowCountStorage rowCountStorage;
    /**
     * Null until setLocalDataSourceHelper runs, and every read and write below goes through it, so
     * it must be set first.
     */
    private DataSourceHelperImpl<DataSourceRecord> helper;

    LocalImplementation(DataSourceRowCountStorage rowCountStorage) {
        this.rowCountStorage = rowCountStorage;
    }

    void setLocalDataSourceHelper(DataSourceHelperImpl<DataSourceRecord> helper) {
        this.helper = helper;
    }

    /**
     * Read on each call, so each write is stamped with whoever is signed in at that moment.
     */
    private static int userId() {
        return SnappiiApplication.getInstance().getUserInfo().getID();
    }

    /**
     * All records of the data source, as items.
     */
    private List<DatasourceItem> items(int dataSourceId) throws SQLException {
        // Every call reloads all records, so filters always see the store's current contents; each
        // stored field is passed with the data source's definition to
        // DataSourceUtils.fillDataSourceItem.
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        List<DatasourceItem> items = new ArrayList<>();
        for (DataSourceRecord record : helper.select(dataSourceId)) {
            DatasourceItem item = new DatasourceItem();
            item.setDataSourceId(dataSourceId);
            item.setSnappiiPrimaryKey(record.getSnappiiPrimaryKey());
            // The user id is stored as a number and kept on the item as its text form; keep parses
            // it back.
            item.setSnappiiUserId(String.valueOf(record.getSnappiiUserId()));
            item.setSnappiiLastUpdate(record.getSnappiiLastUpdate());
            for (Map.Entry<String, String> value : record.getDataMap().entrySet()) {
                DataSourceUtils.fillDataSourceItem(dataSource, item, value.getKey(), value.getValue());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * An empty condition list matches every record, so an update or remove query with no where
     * items affects the whole data source.
     */
    private List<String> keysWhere(int dataSourceId, List<WhereItem> where) throws SQLException {
        List<String> keys = new ArrayList<>();
        for (DatasourceItem item : items(dataSourceId)) {
            if (matches(item, where)) {
                keys.add(item.getSnappiiPrimaryKey());
            }
        }
        return keys;
    }

    /**
     * Linear scan over all records of the data source, comparing keys exactly.
     */
    private boolean exists(int dataSourceId, String snappiiPrimaryKey) throws SQLException {
        for (DataSourceRecord record : helper.select(dataSourceId)) {
            if (record.getSnappiiPrimaryKey().equals(snappiiPrimaryKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the offline path tell an empty store apart from one whose records simply fail to match.
     */
    boolean hasRecords(int dataSourceId) throws SQLException {
        return !helper.select(dataSourceId).isEmpty();
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws Exception {
        DataSourceAddResult result = new DataSourceAddResult();
        // The helper chooses the key, and the add counts as successful whenever the helper returns
        // without throwing.
        result.setSnappiiPrimaryKey(helper.add(dataSourceId, userId(), values));
        result.setSuccess(true);
        return result;
    }

    @Override
    public DataSourceAddResult add(AddDataQuery query) throws Exception {
        return add(query.getDataSourceId(), query.getValues());
    }

    /**
     * Unsuccessful, changing nothing, when there is no record with the key.
     */
    @Override
    public DataSourceUpdateResult update(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) throws Exception {
        List<String> keys = new ArrayList<>();
        if (exists(dataSourceId, snappiiPrimaryKey)) {
            helper.update(dataSourceId, userId(), snappiiPrimaryKey, values);
            keys.add(snappiiPrimaryKey);
        }
        return updateResult(keys);
    }

    @Override
    public DataSourceUpdateResult update(final UpdateDataQuery query) throws Exception {
        // Keys are gathered before the batch, so only records matching at that moment are updated;
        // with no matches the batch does nothing and the result is unsuccessful.
        final List<String> keys = keysWhere(query.getDataSourceId(), query.getWhereItems());
        helper.callBatchTasks(() -> {
            for (String key : keys) {
                helper.update(query.getDataSourceId(), userId(), key, query.getNewValues());
            }
            return null;
        });
        return updateResult(keys);
    }

    /**
     * Success means at least one key was affected; the list is returned as the affected keys even
     * when it is empty.
     */
    private static DataSourceUpdateResult updateResult(List<String> keys) {
        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setAffectedPrimaryKeys(keys);
        result.setSuccess(!keys.isEmpty());
        return result;
    }

    /**
     * Unsuccessful when there is no record with the key.
     */
    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String snappiiPrimaryKey) throws Exception {
        List<String> keys = new ArrayList<>();
        if (exists(dataSourceId, snappiiPrimaryKey)) {
            keys.add(snappiiPrimaryKey);
        }
        // The helper is called even with an empty list, and success is false then.
        return removeKeys(dataSourceId, keys, !keys.isEmpty());
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) throws Exception {
        List<String> keys = keysWhere(query.getDataSourceId(), query.getWhereItems());
        return removeKeys(query.getDataSourceId(), keys, !keys.isEmpty());
    }

    /**
     * Successful also when no record holds the value.
     */
    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String field, String value) throws Exception {
        List<String> keys = new ArrayList<>();
        for (DatasourceItem item : items(dataSourceId)) {
            // StringUtils.equals treats two nulls as equal, so a null value removes the records
            // that lack the field.
            if (StringUtils.equals(fieldValue(item, field), value)) {
                keys.add(item.getSnappiiPrimaryKey());
            }
        }
        return removeKeys(dataSourceId, keys, true);
    }

    /**
     * Removes the keys in one helper call and reports them as affected, while the caller decides
     * success.
     */
    private DataSourceRemoveResult removeKeys(int dataSourceId, List<String> keys, boolean success) throws SQLException {
        helper.remove(dataSourceId, keys);
        DataSourceRemoveResult result = new DataSourceRemoveResult();
        result.setAffectedPrimaryKeys(keys);
        result.setSuccess(success);
        return result;
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery query) throws Exception {
        List<DatasourceItem> found = new ArrayList<>();
        for (DatasourceItem item : items(query.getDataSourceId())) {
            // Both the parent conditions and the query's own must hold, and each match gets the
            // query's parent item attached.
            if (matches(item, query.getParentWhereItems()) && matches(item, query.getWhereItems())) {
                item.setParentItem(query.getParentDataSourceItem());
                found.add(item);
            }
        }
        DataSourceSelectResult result = selectResult(found, query);
        // The stored total counts every match, so 25 matches are stored as 25 even when a page
        // holds 10.
        rowCountStorage.datasourceTotalCount().put(query.getDataSourceId(), result.getTotal());
        return result;
    }

    /**
     * The matching records sorted, then paged or aggregated as the query asks.
     */
    static DataSourceSelectResult selectResult(List<DatasourceItem> found, SelectDataQuery query) {
        sort(found, query.getSortOptions());
        DataSourceSelectResult result = new DataSourceSelectResult();
        result.setTotal(found.size());
        if (query.getAggregateFunction().getFunctionType() != DataSourceEnums.AggregateFunctionType.NONE) {
            result.setItems(aggregate(found, query));
        } else {
            result.setItems(page(found, query.getStart(), query.getPageSize()));
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * start is a page index, not a row offset. With 25 items, start 2 and size 10, from is 20 and
     * to is 25, so five items come back; start 3 clamps from 30 to 25 and gives an empty page. A
     * negative start counts as 0, and the long arithmetic keeps start times pageSize from
     * overflowing int. The sublist is copied into a new list.
     */
    static List<DatasourceItem> page(List<DatasourceItem> found, int start, int pageSize) {
        long from = Math.min(found.size(), (long) Math.max(start, 0) * pageSize);
        long to = Math.min(found.size(), from + pageSize);
        return new ArrayList<>(found.subList((int) from, (int) to));
    }

    static void sort(List<DatasourceItem> found, List<SortOption> sortOptions) {
        // Starts from a comparator that treats all items as equal, so with no sort options the
        // order stays as it was, because Collections.sort is stable; each option breaks the ties
        // left by the ones before it.
        Comparator<DatasourceItem> comparator = (a, b) -> 0;
        for (final SortOption option : sortOptions) {
            Comparator<DatasourceItem> byField = (a, b) -> compare(fieldValue(a, option.getFieldId()), fieldValue(b, option.getFieldId()));
            // Each option is reversed on its own, so descending applies to that field only.
            comparator = comparator.thenComparing(option.isDescending() ? byField.reversed() : byField);
        }
        Collections.sort(found, comparator);
    }

    /**
     * COUNT, SUM, AVG, MIN and MAX give one item holding the value under DataSourceUtils.AGGREGATE; FIRST and
     * LAST give the record itself.
     */
    static List<DatasourceItem> aggregate(List<DatasourceItem> found, SelectDataQuery query) {
        AggregateFunction function = query.getAggregateFunction();
        List<DatasourceItem> items = new ArrayList<>();
        DataSourceEnums.AggregateFunctionType type = function.getFunctionType();
        if (type == DataSourceEnums.AggregateFunctionType.FIRST || type == DataSourceEnums.AggregateFunctionType.LAST) {
            // found is already sorted, so FIRST and LAST follow the query's sort order; with no
            // matches the result list is empty.
            if (!found.isEmpty()) {
                items.add(found.get(type == DataSourceEnums.AggregateFunctionType.FIRST ? 0 : found.size() - 1));
            }
            return items;
        }
        double value = 0;
        if (type == DataSourceEnums.AggregateFunctionType.COUNT) {
            value = found.size();
        } else {
            List<Double> numbers = new ArrayList<>();
            for (DatasourceItem item : found) {
                String text = fieldValue(item, function.getAffectedField());
                // Missing or non-numeric values are skipped, not counted as zero, so AVG divides
                // by the number of numeric values only.
                if (NumberUtils.isCreatable(text)) {
                    numbers.add(Double.valueOf(text));
                }
            }
            // The switch runs once per number, so with no numeric values MIN, MAX, SUM and AVG all
            // give 0; the first number seeds MIN and MAX.
            for (int i = 0; i < numbers.size(); i++) {
                double number = numbers.get(i);
                switch (type) {
                    case MIN:
                        value = i == 0 ? number : Math.min(value, number);
                        break;
                    case MAX:
                        value = i == 0 ? number : Math.max(value, number);
                        break;
                    case SUM:
                    case AVG:
                        value += number;
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported aggregate function " + function);
                }
            }
            // Example: the values "4", "x" and "5" give the numbers 4 and 5, so SUM is 9 and AVG
            // is 4.5.
            if (type == DataSourceEnums.AggregateFunctionType.AVG && !numbers.isEmpty()) {
                value /= numbers.size();
            }
        }
        DatasourceItem item = new DatasourceItem();
        item.setDataSourceId(query.getDataSourceId());
        // Trailing zeros are dropped, so a COUNT of 4 is stored as "4" rather than "4.0", while
        // 4.5 stays "4.5".
        item.getRawValues().put(DataSourceUtils.AGGREGATE, BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
        items.add(item);
        return items;
    }

    static String fieldValue(DatasourceItem item, String fieldId) {
        // The primary key lives outside the raw values, so it is read from the item itself; any
        // other field gives null when the item lacks it.
        if (UpdateDataQuery.PRIMARY_KEY_FIELD.equals(fieldId)) {
            return item.getSnappiiPrimaryKey();
        }
        return item.getRawValues().get(fieldId);
    }

    private static int compare(String a, String b) {
        // Numbers are compared as numbers only when both sides parse, so "9" sorts before "10";
        // otherwise the text is compared case-insensitively with null read as empty, so "10" sorts
        // before "9a".
        if (NumberUtils.isCreatable(a) && NumberUtils.isCreatable(b)) {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        }
        return String.CASE_INSENSITIVE_ORDER.compare(StringUtils.defaultString(a), StringUtils.defaultString(b));
    }

    /**
     * Whether the item meets the conditions. Each condition joins the ones before it by its logic;
     * AND binds closer than OR; brackets group. An empty list holds; an empty bracket does not.
     */
    static boolean matches(DatasourceItem item, List<WhereItem> where) {
        return where.isEmpty() || new Matcher(item, where).group();
    }

    /**
     * Reads the flat condition list by recursive descent. position is the index of the next
     * condition and is shared by nested groups, so a bracketed group hands control back to the
     * outer loop just past its closing bracket. A new Matcher is made for each item.
     */
    private static class Matcher {
        private final DatasourceItem item;
        private final List<WhereItem> where;
        private int position;

        Matcher(DatasourceItem item, List<WhereItem> where) {
            this.item = item;
            this.where = where;
        }

        /**
         * Reads conditions up to a closing bracket or the end: OR over runs of AND.
         */
        boolean group() {
            // any holds the OR of the finished AND-runs, and run holds the current AND-run, which
            // stays null until the first term is read.
            boolean any = false;
            Boolean run = null;
            while (position < where.size() && where.get(position).getCondition() != AdvancedSearchCondition.RIGHT_BRACKET) {
                // The join is read from the condition about to be consumed. A group's first
                // condition has no run yet, so its logic is ignored, and any logic other than OR
                // joins by AND. Example: A, AND B, OR C makes run A, then A and B, then any
                // becomes A and B with run C, so the result is (A and B) or C.
                boolean or = run != null && "OR".equalsIgnoreCase(where.get(position).getLogic());
                boolean term = term();
                if (run == null) {
                    run = term;
                } else if (or) {
                    any |= run;
                    run = term;
                } else {
                    run &= term;
                }
            }
            // Steps past the closing bracket; at the top level it only moves position past the
            // end.
            position++;
            // An empty group leaves run null and any false, so it evaluates to false.
            return any || (run != null && run);
        }

        private boolean term() {
            WhereItem condition = where.get(position++);
            // A left bracket's own logic joins the whole bracketed group to the conditions before
            // it.
            if (condition.getCondition() == AdvancedSearchCondition.LEFT_BRACKET) {
                return group();
            }
            return holds(fieldValue(item, condition.getField().getId()), condition.getCondition(), condition.getValue());
        }
    }

    private static boolean holds(String actual, AdvancedSearchCondition condition, String expected) {
        // A missing field is compared as empty text, so IS_NULL holds for missing and empty values
        // alike, and ordered comparisons put the empty value first in text order.
        String value = StringUtils.defaultString(actual);
        switch (condition) {
            case EQUALS:
                return compare(value, expected) == 0;
            case NOT_EQUALS:
                return compare(value, expected) != 0;
            case LESS:
                return compare(value, expected) < 0;
            case LESS_OR_EQUAL:
                return compare(value, expected) <= 0;
            case GREATER:
                return compare(value, expected) > 0;
            case GREATER_OR_EQUAL:
                return compare(value, expected) >= 0;
            case CONTAINS:
                // Lowercased with Locale.ROOT, so the device language does not change the result;
                // a null expected value becomes empty, which every value contains.
                return value.toLowerCase(Locale.ROOT).contains(StringUtils.defaultString(expected).toLowerCase(Locale.ROOT));
            case DOES_NOT_CONTAIN:
                return !value.toLowerCase(Locale.ROOT).contains(StringUtils.defaultString(expected).toLowerCase(Locale.ROOT));
            case IS_NULL:
                return value.isEmpty();
            default:
                throw new IllegalArgumentException("Condition " + condition + " is not supported on the device");
        }
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) {
        // Runs each query through this store's own single-query methods.
        return runEach(this, queries);
    }

    /**
     * Runs the queries one by one; a query that fails gives an unsuccessful result.
     */
    static DataSourcePackedRequestResult runEach(Implementation implementation, Map<String, DataQueryBase> queries) {
        DataSourcePackedRequestResult packed = new DataSourcePackedRequestResult();
        // Results are filed under the map's keys. A query of any other type is cast to
        // RemoveDataQuery, and a failed cast is caught like any other failure.
        for (Map.Entry<String, DataQueryBase> entry : queries.entrySet()) {
            DataQueryBase query = entry.getValue();
            DataSourceOperationResult result;
            try {
                if (query instanceof SelectDataQuery) {
                    result = implementation.select((SelectDataQuery) query);
                } else if (query instanceof AddDataQuery) {
                    result = implementation.add((AddDataQuery) query);
                } else if (query instanceof UpdateDataQuery) {
                    result = implementation.update((UpdateDataQuery) query);
                } else {
                    result = implementation.remove((RemoveDataQuery) query);
                }
            } catch (Exception e) {
                Timber.e(e);
                result = new DataSourceOperationResult();
            }
            packed.setResultFor(entry.getKey(), result);
        }
        // The packed result is successful even when some queries failed, so callers check each
        // entry.
        packed.setSuccess(true);
        return packed;
    }

    /**
     * Keeps the items (records of the server) in this store, replacing the ones with their keys.
     */
    void keep(final int dataSourceId, final List<DatasourceItem> items) throws Exception {
        // All the writes run inside one helper batch task.
        helper.callBatchTasks(() -> {
            for (DatasourceItem item : items) {
                // The user id comes from the item and falls back to the signed-in user when it is
                // missing or not a number, so an item with no user id is stored under the current
                // user; updateOrCreate writes the record with that key.
                helper.updateOrCreate(dataSourceId, NumberUtils.toInt(item.getSnappiiUserId(), userId()), item.getSnappiiPrimaryKey(), item.getRawValues());
            }
            return null;
        });
    }

    /**
     * Applies new values to those of the records with these keys that this store holds.
     */
    void keepUpdate(int dataSourceId, List<String> keys, Map<String, String> values) throws SQLException {
        // Keys not held here are skipped, so only records already copied are changed, and they are
        // stamped with the signed-in user.
        for (String key : keys) {
            if (exists(dataSourceId, key)) {
                helper.update(dataSourceId, userId(), key, values);
            }
        }
    }

    void forget(int dataSourceId, List<String> keys) throws SQLException {
        // Removes the given keys from this store; the list may be empty.
        helper.remove(dataSourceId, keys);
    }

    DataSourceRemoveResult clearSqlRemoteLocalData(Integer dataSourceId) throws SQLException {
        // Drops every record of the data source from this store and then reports success.
        helper.clear(dataSourceId);
        DataSourceRemoveResult result = new DataSourceRemoveResult();
        result.setSuccess(true);
        return result;
    }

    /**
     * The device's records are no cache: nothing to clear.
     */
    @Override
    public void clearCache() {
    }
}
