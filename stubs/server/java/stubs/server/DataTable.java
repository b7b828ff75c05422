package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One data source's records in memory, for the stand-in server (see StandInServer): select with
 * where / order / paging / aggregate, add, update, delete.
 *
 * Record JSON (in "items" of a select answer):
 * {"snappiiPrimaryKey":"3","snappiiLastUpdate":"2024-01-02T03:04:05.678","snappiiUserId":"1",
 *  "values":{"fieldId":"text",..}}
 */
class DataTable {

    private static final Pattern FUNCTION = Pattern.compile("\\s*(\\w+)\\s*(?:\\(\\s*([^)]*?)\\s*\\))?\\s*");

    static class Record {
        final String key;
        final Map<String, String> values = new LinkedHashMap<>();
        String userId;
        Date lastUpdate = new Date();

        Record(String key) {
            this.key = key;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("snappiiPrimaryKey", key);
            json.addProperty("snappiiLastUpdate",
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(lastUpdate));
            json.addProperty("snappiiUserId", userId);
            JsonObject valuesJson = new JsonObject();
            for (Map.Entry<String, String> value : values.entrySet()) {
                valuesJson.addProperty(value.getKey(), value.getValue());
            }
            json.add("values", valuesJson);
            return json;
        }
    }

    final int id;
    private final List<Record> records = new ArrayList<>();
    private int nextKey = 1;

    DataTable(int id) {
        this.id = id;
    }

    Record add(Map<String, String> values, String userId) {
        Record record = new Record(String.valueOf(nextKey++));
        record.values.putAll(values);
        record.userId = userId;
        records.add(record);
        return record;
    }

    void clear() {
        records.clear();
    }

    /**
     * where: [{"field":id,"operator":op,"value":v,"logic":"AND"|"OR"},..] (see Where). Operators:
     * =, !=, <, <=, >, >=, contains, notContains. The system field "snappiiPrimaryKey" can be compared
     * too.
     */
    List<Record> find(JsonArray where) {
        List<Record> found = new ArrayList<>();
        for (Record record : records) {
            if (matches(record, where)) {
                found.add(record);
            }
        }
        return found;
    }

    List<String> update(JsonArray where, Map<String, String> values) {
        List<String> keys = new ArrayList<>();
        for (Record record : find(where)) {
            record.values.putAll(values);
            record.lastUpdate = new Date();
            keys.add(record.key);
        }
        return keys;
    }

    List<String> delete(JsonArray where) {
        List<String> keys = new ArrayList<>();
        for (Record record : find(where)) {
            records.remove(record);
            keys.add(record.key);
        }
        return keys;
    }

    /**
     * orderBy: [{"field":id,"direction":"asc"|"desc"},..]; numbers compare as numbers.
     */
    static void sort(List<Record> found, JsonArray orderBy) {
        Comparator<Record> comparator = (a, b) -> 0;
        for (JsonElement element : orderBy) {
            JsonObject sort = element.getAsJsonObject();
            String field = sort.get("field").getAsString();
            boolean descending = sort.has("direction") && "desc".equalsIgnoreCase(sort.get("direction").getAsString());
            Comparator<Record> byField = (a, b) -> compare(value(a, field), value(b, field));
            comparator = comparator.thenComparing(descending ? byField.reversed() : byField);
        }
        found.sort(comparator);
    }

    /**
     * function: NAME(fieldId) or NAME, with NAME one of SUM, AVG, MIN, MAX, COUNT, FIRST, LAST.
     * FIRST and LAST answer the record itself (in "items"), the others a value.
     */
    static JsonObject aggregate(List<Record> found, String function) {
        Matcher matcher = FUNCTION.matcher(function);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unknown aggregate function " + function);
        }
        String name = matcher.group(1).toUpperCase(Locale.US);
        String field = matcher.group(2);
        JsonObject answer = new JsonObject();
        JsonArray items = new JsonArray();
        answer.addProperty("totalCount", found.size());
        switch (name) {
            case "COUNT":
                answer.addProperty("aggregate", found.size());
                break;
            case "FIRST":
            case "LAST":
                if (!found.isEmpty()) {
                    items.add(found.get("FIRST".equals(name) ? 0 : found.size() - 1).toJson());
                }
                break;
            case "SUM":
            case "AVG":
            case "AVERAGE":
            case "MIN":
            case "MAX":
                if (field == null || field.isEmpty()) {
                    throw new IllegalArgumentException(name + " needs a field");
                }
                List<Double> numbers = new ArrayList<>();
                for (Record record : found) {
                    Double number = number(record.values.get(field));
                    if (number != null) {
                        numbers.add(number);
                    }
                }
                double result = 0;
                if (name.equals("MIN") || name.equals("MAX")) {
                    result = numbers.isEmpty() ? 0 : numbers.get(0);
                }
                for (double number : numbers) {
                    if (name.equals("MIN")) result = Math.min(result, number);
                    else if (name.equals("MAX")) result = Math.max(result, number);
                    else result += number;
                }
                if (name.startsWith("AV") && !numbers.isEmpty()) {
                    result /= numbers.size();
                }
                answer.addProperty("aggregate", result);
                break;
            default:
                throw new IllegalArgumentException("Unknown aggregate function " + function);
        }
        answer.add("items", items);
        return answer;
    }

    private static boolean matches(Record record, JsonArray where) {
        return where == null || where.size() == 0 || new Where(record, where).or();
    }

    /**
     * Each clause joins the one before by its "logic" (AND binds tighter than OR); clauses with the
     * operator "(" and ")" group.
     */
    private static class Where {
        private final Record record;
        private final JsonArray where;
        private int at;

        Where(Record record, JsonArray where) {
            this.record = record;
            this.where = where;
        }

        boolean or() {
            boolean result = and();
            while (joins(true)) {
                result = and() | result;
            }
            return result;
        }

        private boolean and() {
            boolean result = clause();
            while (joins(false)) {
                result = clause() & result;
            }
            return result;
        }

        private boolean joins(boolean or) {
            if (at >= where.size() || ")".equals(operator(at))) {
                return false;
            }
            JsonElement logic = where.get(at).getAsJsonObject().get("logic");
            return or == (logic != null && "OR".equalsIgnoreCase(logic.getAsString()));
        }

        private String operator(int index) {
            JsonObject clause = where.get(index).getAsJsonObject();
            return clause.has("operator") ? clause.get("operator").getAsString() : "=";
        }

        private boolean clause() {
            String operator = operator(at);
            JsonObject clause = where.get(at++).getAsJsonObject();
            if ("(".equals(operator)) {
                // an empty bracket holds for no record
                boolean result = at < where.size() && !")".equals(operator(at)) && or();
                at++;
                return result;
            }
            String actual = value(record, clause.get("field").getAsString());
            String expected = clause.has("value") && !clause.get("value").isJsonNull() ? clause.get("value").getAsString() : "";
            return holds(actual == null ? "" : actual, operator, expected);
        }
    }

    private static boolean holds(String actual, String operator, String expected) {
        switch (operator) {
            case "=": return compare(actual, expected) == 0;
            case "!=": return compare(actual, expected) != 0;
            case "<": return compare(actual, expected) < 0;
            case "<=": return compare(actual, expected) <= 0;
            case ">": return compare(actual, expected) > 0;
            case ">=": return compare(actual, expected) >= 0;
            case "contains": return actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
            case "notContains": return !actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
            default: throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    private static String value(Record record, String field) {
        return "snappiiPrimaryKey".equals(field) ? record.key : record.values.get(field);
    }

    private static int compare(String a, String b) {
        Double x = number(a);
        Double y = number(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        return String.CASE_INSENSITIVE_ORDER.compare(a == null ? "" : a, b == null ? "" : b);
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
