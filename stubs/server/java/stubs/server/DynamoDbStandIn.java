/*
 * Unlike DynamoDB, every table here keys only on "snappiiPrimaryKey" as a string, and request
 * options other than TableName, Item, Key and DeleteItem's ReturnValues are ignored.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The DynamoDB tables of the definition's "geotrackingDynamoDb" data sources ("DynamoTableName"),
 * in memory, for the few calls the app's DynamoDB client makes (AWS JSON 1.0, the call named by
 * the X-Amz-Target header): Scan, GetItem, PutItem and DeleteItem (ReturnValues ALL_OLD). Every
 * table's hash key is "snappiiPrimaryKey". Errors answer 400 with {"__type":..,"message":..}.
 */
class DynamoDbStandIn {
    static final String PREFIX = "DynamoDB_20120810.";
    private static final String KEY = "snappiiPrimaryKey";

    static class Failure extends RuntimeException {
        final String type;

        Failure(String type, String message) {
            super(message);
            this.type = type;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("__type", "com.amazonaws.dynamodb.v20120810#" + type);
            json.addProperty("message", getMessage());
            return json;
        }
    }

    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();

    void load(JsonObject definition) {
        if (definition.has("dataSources")) {
            for (JsonElement element : definition.getAsJsonArray("dataSources")) {
                JsonObject dataSource = element.getAsJsonObject();
                if (dataSource.has("DynamoTableName") && dataSource.has("type")
                        && "geotrackingDynamoDb".equalsIgnoreCase(dataSource.get("type").getAsString())) {
                    tables.put(dataSource.get("DynamoTableName").getAsString(), new LinkedHashMap<String, JsonObject>());
                }
            }
        }
    }

    JsonObject handle(String target, byte[] body) {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, JsonObject> table = tables.get(request.get("TableName").getAsString());
        if (table == null) {
            throw new Failure("ResourceNotFoundException", "Requested resource not found: table " + request.get("TableName").getAsString());
        }
        JsonObject answer = new JsonObject();
        switch (target == null ? "" : target) {
            // DynamoDB pages a Scan answer and applies its filters; this one returns every item at
            // once, so Count and ScannedCount always match and no LastEvaluatedKey is sent.
            case PREFIX + "Scan": {
                JsonArray items = new JsonArray();
                for (JsonObject item : table.values()) {
                    items.add(item);
                }
                answer.add("Items", items);
                answer.addProperty("Count", items.size());
                answer.addProperty("ScannedCount", items.size());
                return answer;
            }
            case PREFIX + "PutItem": {
                JsonObject item = request.getAsJsonObject("Item");
                table.put(key(item), item);
                return answer;
            }
            case PREFIX + "GetItem": {
                JsonObject item = table.get(key(request.getAsJsonObject("Key")));
                if (item != null) {
                    answer.add("Item", item);
                }
                return answer;
            }
            case PREFIX + "DeleteItem": {
                JsonObject old = table.remove(key(request.getAsJsonObject("Key")));
                if (old != null && request.has("ReturnValues") && "ALL_OLD".equals(request.get("ReturnValues").getAsString())) {
                    answer.add("Attributes", old);
                }
                return answer;
            }
            default:
                throw new Failure("UnknownOperationException", "Unknown operation " + target);
        }
    }

    private static String key(JsonObject item) {
        JsonObject key = item == null ? null : item.getAsJsonObject(KEY);
        if (key == null || !key.has("S")) {
            throw new Failure("ValidationException", "The key " + KEY + " (a string) is missing");
        }
        return key.get("S").getAsString();
    }
}
