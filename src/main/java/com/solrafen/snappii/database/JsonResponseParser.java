/*
 * Turns the server's JSON answers into the app's result objects. It uses org.json where members
 * are optional or read one by one, and Gson where an answer maps straight onto a class or
 * collection. Select, add and affected-key answers each have a private reader that takes an
 * already parsed JSONObject, so parsePackedRequestResult can apply the same readers to each
 * query's part of a packed answer. Record values pass through DataSourceUtils.fillDataSourceItem
 * with their data source. All methods are static and share nothing but one Gson instance.
 */
package com.solrafen.snappii.database;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.configloader.ConfigVersion;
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
import com.solrafen.snappii.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.snappii.ui.view.BusinessReviews;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Reads the server's JSON answers.
 *
 * Data sources (listOperation):
 * - select: {"totalCount":n,"items":[record..]}, a record being {"snappiiPrimaryKey":k,
 *   "snappiiLastUpdate":"2024-01-02T03:04:05.678","snappiiUserId":"1","values":{"fieldId":"text",..}};
 * - aggregate: {"totalCount":n,"aggregate":v,"items":[..]} (FIRST and LAST answer the record);
 * - add: {"success":true,"snappiiPrimaryKey":k};
 * - update and delete: {"affectedPrimaryKeys":[k..]};
 * - packageRequest: {"results":{queryId: one of the above, or {"error":{..}}}}.
 */
public class JsonResponseParser {
    /**
     * Gson instances are thread-safe, so one is shared by all the static parsers.
     */
    private static final Gson GSON = new Gson();

    /**
     * {"appVersion":n}
     */
    public static ConfigVersion parseAppVersionResponse(String response) {
        // An answer without appVersion makes get return null, and the call on it then throws.
        return new ConfigVersion(JsonParser.parseString(response).getAsJsonObject().get("appVersion").getAsLong());
    }

    /**
     * The records as items of the data source (null: values stay text); an aggregate's value is
     * the one item, under "aggregate".
     */
    public static DataSourceSelectResult parseDsResponse(DataSource dataSource, String response, SelectDataQuery.Aggregates aggregates) throws JSONException {
        // The text is parsed here, and the shared reader works on the resulting object because
        // packed answers hand it parts of a larger object.
        return parseDsResponse(dataSource, new JSONObject(response));
    }

    private static DataSourceSelectResult parseDsResponse(DataSource dataSource, JSONObject json) throws JSONException {
        DataSourceSelectResult result = new DataSourceSelectResult();
        JSONArray items = json.optJSONArray("items");
        // A missing "items" array leaves the list empty instead of failing, as happens with an
        // answer that carries only an aggregate.
        for (int i = 0; items != null && i < items.length(); i++) {
            result.getItems().add(parseItem(dataSource, items.getJSONObject(i)));
        }
        if (json.has("aggregate")) {
            DatasourceItem item = new DatasourceItem();
            item.setDataSourceId(dataSource != null ? dataSource.getId() : null);
            // Going through double and stripTrailingZeros turns 7.0 into "7". toPlainString then
            // keeps 1000.0, which is 1E+3 after stripping, as "1000" rather than exponent form.
            Object aggregate = json.get("aggregate");
            // a number as the device's own aggregates write it: 7, 2.5
            item.getRawValues().put(DataSourceUtils.AGGREGATE, aggregate instanceof Number
                    ? BigDecimal.valueOf(((Number) aggregate).doubleValue()).stripTrailingZeros().toPlainString()
                    : json.getString("aggregate"));
            result.getItems().add(item);
        }
        // When totalCount is missing, the total falls back to the number of items built, the
        // aggregate item included.
        result.setTotal(json.optInt("totalCount", result.getItems().size()));
        result.setSuccess(true);
        return result;
    }

    private static DatasourceItem parseItem(DataSource dataSource, JSONObject json) throws JSONException {
        DatasourceItem item = new DatasourceItem();
        item.setDataSourceId(dataSource != null ? dataSource.getId() : null);
        item.setSnappiiPrimaryKey(json.optString("snappiiPrimaryKey", null));
        // isNull is checked first because optString turns a JSON null into the text "null" instead
        // of the fallback.
        item.setSnappiiUserId(json.isNull("snappiiUserId") ? null : json.optString("snappiiUserId", null));
        item.setSnappiiIsDeleted(json.optBoolean("snappiiIsDeleted", false));
        String lastUpdate = json.optString("snappiiLastUpdate", null);
        if (lastUpdate != null) {
            try {
                // An unparsable date is logged, and the item is kept without a last-update time.
                item.setSnappiiLastUpdate(new SimpleDateFormat(DatasourceItem.DATETIME_FORMAT, Locale.US).parse(lastUpdate));
            } catch (ParseException e) {
                Timber.w(e, "snappiiLastUpdate");
            }
        }
        JSONObject values = json.optJSONObject("values");
        if (values != null) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String fieldId = keys.next();
                // A JSON null value is passed on as null instead of the text that getString would
                // give.
                DataSourceUtils.fillDataSourceItem(dataSource, item, fieldId, values.isNull(fieldId) ? null : values.getString(fieldId));
            }
        }
        return item;
    }

    /**
     * {"affectedPrimaryKeys":[k..]}; throws JsonParseException for any other answer.
     */
    public static List<String> parseAffectedPrimaryKeys(String response) {
        JsonObject json = JsonParser.parseString(response).getAsJsonObject();
        // Gson gives null for a missing member, so the list can be null.
        return GSON.fromJson(json.get("affectedPrimaryKeys"), new TypeToken<List<String>>() {
        }.getType());
    }

    public static DataSourceAddResult parseDsAddResult(String response) throws JSONException {
        return parseDsAddResult(new JSONObject(response));
    }

    private static DataSourceAddResult parseDsAddResult(JSONObject json) throws JSONException {
        DataSourceAddResult result = new DataSourceAddResult();
        // A missing "success" counts as failure, and a missing key gives null.
        result.setSuccess(json.optBoolean("success", false));
        result.setSnappiiPrimaryKey(json.optString("snappiiPrimaryKey", null));
        return result;
    }

    private static List<String> affectedPrimaryKeys(JSONObject json) throws JSONException {
        List<String> keys = new ArrayList<>();
        // getJSONArray throws when the array is absent, unlike the optJSONArray used for select
        // items.
        JSONArray array = json.getJSONArray("affectedPrimaryKeys");
        for (int i = 0; i < array.length(); i++) {
            keys.add(array.getString(i));
        }
        return keys;
    }

    /**
     * {"success":bool} (or {"error":..}).
     */
    public static DataSourceCustomCommandResult parseCustomDatasourceCommandResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        DataSourceCustomCommandResult result = new DataSourceCustomCommandResult();
        // With no "success" member, the result succeeds exactly when there is no "error" member.
        result.setSuccess(json.optBoolean("success", !json.has("error")));
        return result;
    }

    /**
     * Each query's answer as its result type; an answer with an error gives an unsuccessful
     * result.
     */
    public static DataSourcePackedRequestResult parsePackedRequestResult(Map<String, DataQueryBase> queries, String response) throws JSONException {
        JSONObject results = new JSONObject(response).getJSONObject("results");
        DataSourcePackedRequestResult packed = new DataSourcePackedRequestResult();
        // Results follow the caller's query map, so an id the server left out still gets a fresh
        // result object. Ids that appear only in the answer are ignored.
        for (Map.Entry<String, DataQueryBase> entry : queries.entrySet()) {
            JSONObject answer = results.optJSONObject(entry.getKey());
            DataQueryBase query = entry.getValue();
            DataSourceOperationResult result;
            if (query instanceof SelectDataQuery) {
                // The data source is looked up in the config so that the record values take its
                // fields' types.
                result = answer == null || answer.has("error") ? new DataSourceSelectResult()
                        : parseDsResponse(SnappiiApplication.getConfig().getDataSourceById(query.getDataSourceId()), answer);
            } else if (query instanceof AddDataQuery) {
                result = answer == null || answer.has("error") ? new DataSourceAddResult() : parseDsAddResult(answer);
            } else if (query instanceof RemoveDataQuery) {
                DataSourceRemoveResult remove = new DataSourceRemoveResult();
                if (answer != null && !answer.has("error")) {
                    remove.setAffectedPrimaryKeys(affectedPrimaryKeys(answer));
                    // Success needs at least one affected key, so an empty list counts as failure.
                    remove.setSuccess(!remove.getAffectedPrimaryKeys().isEmpty());
                }
                result = remove;
            } else {
                // Any query that is not a select, add or remove is read as an update.
                DataSourceUpdateResult update = new DataSourceUpdateResult();
                if (answer != null && !answer.has("error")) {
                    update.setAffectedPrimaryKeys(affectedPrimaryKeys(answer));
                    update.setSuccess(!update.getAffectedPrimaryKeys().isEmpty());
                }
                result = update;
            }
            packed.setResultFor(entry.getKey(), result);
        }
        // The packed result succeeds whenever "results" could be read, whatever each query's own
        // outcome.
        packed.setSuccess(true);
        return packed;
    }

    /**
     * {"link":url}
     */
    public static String parseLinkResponse(String response) throws JSONException {
        // Throws JSONException when the answer has no "link" member.
        return new JSONObject(response).getString("link");
    }

    /**
     * {"data":bool}: "true" when the data source still needs the user's authorization.
     */
    public static String parseVerifyOAuth(String response) {
        // getAsBoolean followed by String.valueOf gives "true" or "false"; a missing "data" member
        // throws.
        return String.valueOf(JsonParser.parseString(response).getAsJsonObject().get("data").getAsBoolean());
    }

    /**
     * {"questions":[{"id":n,"text":..,"date":..,"user":{"name":..}}..],"total":n}
     */
    public static CommunityQuestionsResult parseQuestionsResult(String response) {
        return GSON.fromJson(response, CommunityQuestionsResult.class);
    }

    /**
     * {key: text, ..}
     */
    public static Map<String, String> parseLocalizationStrings(String response) {
        // Gson gives null for an empty answer rather than throwing.
        return GSON.fromJson(response, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * {"reviews":[{userName,rating,text,date}..],"totalReviews":n,"averageRating":x}
     */
    public static BusinessReviews parseReviews(String response) {
        // Members are matched to BusinessReviews fields by name, and members with no matching
        // field are skipped.
        return GSON.fromJson(response, BusinessReviews.class);
    }
}
