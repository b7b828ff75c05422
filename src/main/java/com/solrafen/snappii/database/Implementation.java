package com.solrafen.snappii.database;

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

import java.io.IOException;
import java.util.Map;

/**
 * A backend that holds data-source records: the device, the server, the offline copy or DynamoDB.
 */
interface Implementation {

    /**
     * Each method reports through its result's success and affected keys. Requests that fail may
     * also throw, as the DynamoDB backend does from its client.
     */
    DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws Exception;

    DataSourceAddResult add(AddDataQuery query) throws Exception;

    /**
     * Success means the record with the key existed and was changed.
     */
    DataSourceUpdateResult update(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) throws Exception;

    DataSourceUpdateResult update(UpdateDataQuery query) throws Exception;

    DataSourceRemoveResult remove(int dataSourceId, String snappiiPrimaryKey) throws Exception;

    DataSourceRemoveResult remove(RemoveDataQuery query) throws Exception;

    /**
     * Removes every record whose field holds the value.
     */
    DataSourceRemoveResult removeAll(int dataSourceId, String field, String value) throws Exception;

    DataSourceSelectResult select(SelectDataQuery query) throws Exception;

    /**
     * Runs the queries and gives each one's result under its id.
     */
    DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException;

    void clearCache();
}
