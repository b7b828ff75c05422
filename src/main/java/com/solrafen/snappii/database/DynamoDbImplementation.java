/*
 * Keeps data-source records in DynamoDB through one client, created on first use with anonymous
 * credentials and the app's configured endpoint. Every write goes through put, which stamps the
 * item with its key, the current user's id and the current time. Every read goes through scan,
 * which pages through the whole table and turns each item into a DatasourceItem. Query-based
 * update, remove and select scan first and filter with LocalImplementation.matches. They then act
 * per key, so each one costs a full table scan plus one request per matching item.
 */
package com.solrafen.snappii.database;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.ReturnValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The geotracking data sources kept in Amazon DynamoDB, one table each (named in the data
 * source's settings, or in those of the DynamoDB data source a geotracking data source names).
 * An item holds the record's key ("snappiiPrimaryKey", the table's hash key), "snappiiUserId",
 * "snappiiLastUpdate" and the field values, all as strings. The client uses Scan,
 * GetItem, PutItem and DeleteItem; conditions, sort and paging are worked out on the scanned
 * items.
 */
class DynamoDbImplementation implements Implementation {
    /**
     * The item's hash-key attribute, which shares its name with the primary-key field that update
     * queries use.
     */
    private static final String KEY = UpdateDataQuery.PRIMARY_KEY_FIELD;
    private static final String USER_ID = "snappiiUserId";
    private static final String LAST_UPDATE = "snappiiLastUpdate";

    /**
     * Set only by client(), so always read it through that method and the lazy setup runs first.
     */
    private AmazonDynamoDBClient client;

    /**
     * Synchronized so threads calling at the same moment share one client rather than each
     * building one and overwriting the field. The endpoint is read once, when the client is
     * created, so a later change to it is not picked up.
     */
    private synchronized AmazonDynamoDBClient client() {
        if (client == null) {
            client = new AmazonDynamoDBClient(new AnonymousAWSCredentials());
            client.setEndpoint(SnappiiApplication.getInstance().getDynamoDbEndpoint());
        }
        return client;
    }

    /** The table of the data source; a geotracking data source's is that of its DynamoDB data source. */
    private static String tableName(int dataSourceId) {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        // For a geotracking data source, the table comes from the data source whose id its
        // geotracking settings give; otherwise it comes from this data source's own settings.
        if (dataSource.getGeotrackingSettings() != null) {
            dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSource.getGeotrackingSettings().getDynamoDataSourceId());
        }
        return dataSource.getGeotrackingDynamoDbSettings().getTableName();
    }

    /**
     * GetItem and DeleteItem address an item by the KEY attribute alone, so the key map holds just
     * that attribute.
     */
    private static Map<String, AttributeValue> key(String snappiiPrimaryKey) {
        return Collections.singletonMap(KEY, new AttributeValue(snappiiPrimaryKey));
    }

    private void put(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) {
        Map<String, AttributeValue> item = new HashMap<>();
        // Null values are left out of the item. Because PutItem replaces the whole item, such a
        // field ends up absent rather than keeping an older value.
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getValue() != null) {
                item.put(value.getKey(), new AttributeValue(value.getValue()));
            }
        }
        // These are written after the values so that a value map carrying the key, user id or
        // last-update attribute cannot override them. The merged map built by update carries all
        // three.
        item.put(KEY, new AttributeValue(snappiiPrimaryKey));
        item.put(USER_ID, new AttributeValue(String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID())));
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. The
        // text must match the pattern that scan parses back.
        item.put(LAST_UPDATE, new AttributeValue(new SimpleDateFormat(DatasourceItem.DATETIME_FORMAT, Locale.US).format(new Date())));
        client().putItem(new PutItemRequest(tableName(dataSourceId), item));
    }

    private List<DatasourceItem> scan(int dataSourceId) throws Exception {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        List<DatasourceItem> items = new ArrayList<>();
        Map<String, AttributeValue> startKey = null;
        do {
            // A null start key asks for the first page, and each later request resumes after the
            // last key of the previous page.
            ScanResult page = client().scan(new ScanRequest(tableName(dataSourceId)).withExclusiveStartKey(startKey));
            for (Map<String, AttributeValue> attributes : page.getItems()) {
                DatasourceItem item = new DatasourceItem();
                item.setDataSourceId(dataSourceId);
                for (Map.Entry<String, AttributeValue> attribute : attributes.entrySet()) {
                    // String attributes are read with getS and number attributes with getN; any
                    // other attribute type yields null here.
                    String value = attribute.getValue().getS() != null ? attribute.getValue().getS() : attribute.getValue().getN();
                    if (KEY.equals(attribute.getKey())) {
                        item.setSnappiiPrimaryKey(value);
                    } else if (USER_ID.equals(attribute.getKey())) {
                        item.setSnappiiUserId(value);
                    } else if (LAST_UPDATE.equals(attribute.getKey())) {
                        // Last-update text that does not fit DATETIME_FORMAT makes parse throw,
                        // which ends the whole scan.
                        item.setSnappiiLastUpdate(new SimpleDateFormat(DatasourceItem.DATETIME_FORMAT, Locale.US).parse(value));
                    } else {
                        // Any other attribute is a field value, converted according to the data
                        // source's fields.
                        DataSourceUtils.fillDataSourceItem(dataSource, item, attribute.getKey(), value);
                    }
                }
                items.add(item);
            }
            startKey = page.getLastEvaluatedKey();
        } while (startKey != null && !startKey.isEmpty());
        return items;
    }

    /**
     * The keys come back in scan order, which DynamoDB does not sort.
     */
    private List<String> keysWhere(int dataSourceId, List<WhereItem> where) throws Exception {
        List<String> keys = new ArrayList<>();
        for (DatasourceItem item : scan(dataSourceId)) {
            if (LocalImplementation.matches(item, where)) {
                keys.add(item.getSnappiiPrimaryKey());
            }
        }
        return keys;
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) {
        // A random UUID gives a fresh key without reading the table, so add never checks for an
        // existing item.
        String snappiiPrimaryKey = UUID.randomUUID().toString();
        put(dataSourceId, snappiiPrimaryKey, values);
        DataSourceAddResult result = new DataSourceAddResult();
        result.setSnappiiPrimaryKey(snappiiPrimaryKey);
        result.setSuccess(true);
        return result;
    }

    @Override
    public DataSourceAddResult add(AddDataQuery query) {
        return add(query.getDataSourceId(), query.getValues());
    }

    /**
     * Merges the values into the item; unsuccessful when there is no item with the key.
     */
    @Override
    public DataSourceUpdateResult update(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) {
        List<String> keys = new ArrayList<>();
        // GetItem gives a null or empty map when no item has the key, which leaves keys empty and
        // makes the result unsuccessful.
        Map<String, AttributeValue> old = client().getItem(new GetItemRequest(tableName(dataSourceId), key(snappiiPrimaryKey))).getItem();
        if (old != null && !old.isEmpty()) {
            Map<String, String> merged = new HashMap<>();
            for (Map.Entry<String, AttributeValue> attribute : old.entrySet()) {
                merged.put(attribute.getKey(), attribute.getValue().getS());
            }
            // New values win over old ones, and a new null removes the field because put drops
            // nulls. For example, old {a:1,b:2} with values {b:null,c:3} is stored as {a:1,c:3}
            // plus the stamped attributes.
            merged.putAll(values);
            put(dataSourceId, snappiiPrimaryKey, merged);
            keys.add(snappiiPrimaryKey);
        }
        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setAffectedPrimaryKeys(keys);
        result.setSuccess(!keys.isEmpty());
        return result;
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery query) throws Exception {
        List<String> keys = new ArrayList<>();
        // Each matching key costs a GetItem and a PutItem. An item deleted between the scan and
        // its GetItem adds no key.
        for (String key : keysWhere(query.getDataSourceId(), query.getWhereItems())) {
            keys.addAll(update(query.getDataSourceId(), key, query.getNewValues()).getAffectedPrimaryKeys());
        }
        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setAffectedPrimaryKeys(keys);
        result.setSuccess(!keys.isEmpty());
        return result;
    }

    /**
     * Unsuccessful when there was no item with the key.
     */
    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String snappiiPrimaryKey) {
        return remove(dataSourceId, Collections.singletonList(snappiiPrimaryKey));
    }

    private DataSourceRemoveResult remove(int dataSourceId, List<String> keys) {
        List<String> removed = new ArrayList<>();
        for (String key : keys) {
            // ALL_OLD makes DeleteItem return the deleted attributes, which is how the code tells
            // whether an item existed. Keys with no item are left out of removed.
            Map<String, AttributeValue> old = client().deleteItem(new DeleteItemRequest(tableName(dataSourceId), key(key))
                    .withReturnValues(ReturnValue.ALL_OLD)).getAttributes();
            if (old != null && !old.isEmpty()) {
                removed.add(key);
            }
        }
        DataSourceRemoveResult result = new DataSourceRemoveResult();
        result.setAffectedPrimaryKeys(removed);
        // An empty key list, as from a query matching nothing, gives an unsuccessful result.
        result.setSuccess(!removed.isEmpty());
        return result;
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) throws Exception {
        return remove(query.getDataSourceId(), keysWhere(query.getDataSourceId(), query.getWhereItems()));
    }

    /**
     * Successful also when no item holds the value.
     */
    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String field, String value) throws Exception {
        List<String> keys = new ArrayList<>();
        for (DatasourceItem item : scan(dataSourceId)) {
            // StringUtils.equals counts two nulls as equal, so a null value matches items for
            // which fieldValue gives null.
            if (StringUtils.equals(LocalImplementation.fieldValue(item, field), value)) {
                keys.add(item.getSnappiiPrimaryKey());
            }
        }
        DataSourceRemoveResult result = remove(dataSourceId, keys);
        // Set to true after remove has set success from the number removed, so removing nothing
        // still counts as success.
        result.setSuccess(true);
        return result;
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery query) throws Exception {
        List<DatasourceItem> found = new ArrayList<>();
        for (DatasourceItem item : scan(query.getDataSourceId())) {
            // An item must meet both the parent's conditions and the query's own. Each kept item
            // is linked to the query's parent item.
            if (LocalImplementation.matches(item, query.getParentWhereItems()) && LocalImplementation.matches(item, query.getWhereItems())) {
                item.setParentItem(query.getParentDataSourceItem());
                found.add(item);
            }
        }
        // The rest of the select, such as sort and paging, is left to
        // LocalImplementation.selectResult on the filtered list.
        return LocalImplementation.selectResult(found, query);
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) {
        // The queries are handed to LocalImplementation.runEach together with this implementation.
        return LocalImplementation.runEach(this, queries);
    }

    /**
     * Keeps no cache of its own.
     */
    @Override
    public void clearCache() {
    }
}
