package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's server, for tests and the start: a small HTTP server on 127.0.0.1 (a
 * free port) that answers the calls the app's code makes, from the sample app definition
 * stubs/server/app.json and in-memory tables seeded from its data sources' "records".
 *
 * start() returns the base URL B. The settings point there:
 * The definition's URLs name the server ${serverUrl}; it is served with B there.
 * - processor URL (NewSnappiiRequestor, SnappiiApiClient): the definition's requestProcessorUrl
 *   (getProcessorUrl()); any POST path other than those below is the processor.
 * - uploads: PUT B/storage/(path) with the token of getAmazonToken in X-Identity-Token (the
 *   definition's amazonSettings.storageUrl is B/storage), served back by GET; reports: GET
 *   B/reports/(id).pdf
 * - fonts: GET B/fonts/(name).ttf from fonts/ beside the definition
 * - OAuth pages: B/oauth/authorize, ending on B/oauth/oauth_success or B/oauth/oauth_failure
 * - places (Google Places form): GET B/places/nearbysearch?location=lat,lng&keyword=..&radius=m,
 *   B/places/details?reference=id; web search: GET B/search?q=.. ({"items":[{title,link,snippet}]})
 * - content screens: GET B/rss/places.xml (an RSS feed), B/pages/(name).html, B/files/manual.pdf,
 *   B/files/briefing.mp3 (the audio player's file: files/briefing.mp3 beside the definition)
 *
 * The processor takes form-encoded or multipart POSTs and picks the operation from "cmd". Errors
 * are answered as {"error":{"code":c,"message":m,"internalErrorInfo":{"code":i}}} with a 4xx/5xx
 * status, the codes as in SnappiiApiErrorCode. Answers of each cmd are written at its method below.
 * Payment calls answer unpaid (402).
 * - forms' submit actions: sign-up (cmd signUp), custom data-source commands (cmd
 *   customListOperation), and B/echo for a form's serverRequest action (GET or POST).
 */
public class StandInServer {

    public static final String DEFAULT_DEFINITION = "stubs/server/app.json";

    // as the client's SnappiiApiErrorCode
    static final int UNKNOWN_ERROR = -1;
    static final int DATA_SOURCE_ERROR = 10;
    static final int FORM_IS_NOT_FOUND = 36;

    private static final int PAGE = 20;
    private static final long AUTHORIZATION_MILLIS = 60 * 60 * 1000L;

    private final Path definitionFile;
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private JsonObject definition;
    private final Map<Integer, JsonObject> dataSources = new HashMap<>();
    private final Map<Integer, DataTable> tables = new HashMap<>();
    private final DynamoDbStandIn dynamoDb = new DynamoDbStandIn();

    // what was sent, and what the server made
    private final List<Map<String, String>> submissions = new ArrayList<>();
    private final Set<String> storageTokens = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> reports = new HashMap<>();
    private final List<JsonObject> questions = new ArrayList<>();
    private final Map<String, List<JsonObject>> responses = new HashMap<>();
    private final Map<String, List<JsonObject>> reviews = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> userDevices = new HashMap<>();
    private final Map<Integer, String> userPasswords = new HashMap<>();
    private final Map<String, Long> authorizations = new HashMap<>();
    private final Map<String, Map<String, String>> oauthSessions = new HashMap<>();

    public StandInServer() {
        this(Paths.get(DEFAULT_DEFINITION));
    }

    public StandInServer(Path definitionFile) {
        this.definitionFile = definitionFile;
    }

    /**
     * Reads the definition, seeds the tables and listens on a free port; returns the base URL.
     */
    public synchronized String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // the definition names this server ${serverUrl}
        definition = JsonParser.parseString(new String(Files.readAllBytes(definitionFile), StandardCharsets.UTF_8)
                .replace("${serverUrl}", baseUrl)).getAsJsonObject();
        if (definition.has("dataSources")) {
            for (JsonElement element : definition.getAsJsonArray("dataSources")) {
                JsonObject dataSource = element.getAsJsonObject();
                DataTable table = new DataTable(dataSource.get("id").getAsInt());
                if (dataSource.has("records")) {
                    for (JsonElement record : dataSource.getAsJsonArray("records")) {
                        table.add(stringMap(record.getAsJsonObject()), null);
                    }
                }
                dataSources.put(table.id, dataSource);
                tables.put(table.id, table);
            }
        }
        dynamoDb.load(definition);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The definition's requestProcessorUrl (any POST path below serves it).
     */
    public String getProcessorUrl() {
        return definition.get("requestProcessorUrl").getAsString();
    }

    /**
     * The forms sent by submitForm and pdfFormSubmit and to B/echo, and the card calls, oldest first.
     */
    public synchronized List<Map<String, String>> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    /**
     * Runs the stand-in until the process ends. Arguments: [port] [definition file].
     */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(Paths.get(args.length > 1 ? args[1] : DEFAULT_DEFINITION));
        String url = standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("Stand-in server at " + url + ", processor URL " + standIn.getProcessorUrl());
    }

    // region HTTP

    private static class ApiError extends RuntimeException {
        final int status;
        final int code;
        final Integer internalCode;

        ApiError(int status, int code, String message) {
            this(status, code, message, null);
        }

        ApiError(int status, int code, String message, Integer internalCode) {
            super(message);
            this.status = status;
            this.code = code;
            this.internalCode = internalCode;
        }

        JsonObject toJson() {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", getMessage());
            if (internalCode != null) {
                JsonObject info = new JsonObject();
                info.addProperty("code", internalCode);
                error.add("internalErrorInfo", info);
            }
            JsonObject json = new JsonObject();
            json.add("error", error);
            return json;
        }
    }

    private static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static class Request {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        byte[] body;
        String amzTarget;
        String identityToken;
    }

    private static class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(JsonElement json) {
            return text(json.toString(), "application/json");
        }

        static Answer text(String text, String contentType) {
            return new Answer(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = read(exchange);
            synchronized (this) {
                answer = route(request);
            }
        } catch (ApiError e) {
            answer = new Answer(e.status, "application/json", e.toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            ApiError error = new ApiError(400, UNKNOWN_ERROR, "Bad request: " + e.getMessage());
            answer = new Answer(400, "application/json", error.toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ApiError error = new ApiError(500, UNKNOWN_ERROR, String.valueOf(e));
            answer = new Answer(500, "application/json", error.toJson().toString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.amzTarget = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        request.identityToken = exchange.getRequestHeaders().getFirst("X-Identity-Token");
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            request.body = out.toByteArray();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), request);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Text parts go to params, parts with a filename to files (a file's plain part of the same
     * name, which the client adds, is left out).
     */
    private static void parseMultipart(String boundary, Request request) {
        // ISO-8859-1 keeps every byte as one char, so file bytes come back unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                request.files.put(name, new Upload(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (!request.files.containsKey(name)) {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private Answer route(Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/dynamodb")) {
            return dynamoDb(request);
        } else if (path.startsWith("/storage/")) {
            return storage(request);
        } else if (path.startsWith("/fonts/") && "GET".equals(request.method)) {
            // the definition's fonts: (name).ttf files in fonts/ beside the definition
            Path font = definitionFile.toAbsolutePath().resolveSibling("fonts").resolve(Paths.get(path.substring("/fonts/".length())).getFileName());
            return file(Files.exists(font) ? Files.readAllBytes(font) : null, path);
        } else if (path.startsWith("/reports/")) {
            return file(reports.get(path.substring("/reports/".length())), path);
        } else if (path.startsWith("/oauth/")) {
            return oauthPage(request);
        } else if (path.equals("/places/nearbysearch")) {
            return Answer.json(nearbySearch(request.params));
        } else if (path.equals("/places/details")) {
            return Answer.json(placeDetails(request.params));
        } else if (path.equals("/search")) {
            return Answer.json(webSearch(request.params));
        } else if (path.equals("/echo")) {
            // a form's serverRequest action
            return echo(request.params);
        } else if (path.startsWith("/rss/") || path.startsWith("/pages/") || path.equals("/files/manual.pdf")) {
            return contentPage(path);
        } else if (path.equals("/files/briefing.mp3")) {
            // a short spoken briefing (made once with espeak-ng and lame) in files/ beside the definition
            Path audio = definitionFile.toAbsolutePath().resolveSibling("files").resolve("briefing.mp3");
            return file(Files.exists(audio) ? Files.readAllBytes(audio) : null, path);
        } else if ("POST".equals(request.method)) {
            return processor(request);
        }
        throw new ApiError(404, UNKNOWN_ERROR, "Not found: " + path);
    }

    /**
     * DynamoDB (see DynamoDbStandIn) at B/dynamodb, where the setting "snappii.dynamodb.endpoint"
     * points the app's client.
     */
    private Answer dynamoDb(Request request) {
        try {
            return Answer.text(dynamoDb.handle(request.amzTarget, request.body).toString(), "application/x-amz-json-1.0");
        } catch (DynamoDbStandIn.Failure e) {
            return new Answer(400, "application/x-amz-json-1.0", e.toJson().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Answer file(byte[] bytes, String name) {
        if (bytes == null) {
            throw new ApiError(404, UNKNOWN_ERROR, "Not found: " + name);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return new Answer(200, type != null ? type : "application/octet-stream", bytes);
    }

    // endregion

    private Answer processor(Request request) throws IOException {
        Map<String, String> p = request.params;
        String cmd = p.get("cmd");
        if (cmd == null) {
            throw new ApiError(400, UNKNOWN_ERROR, "No cmd");
        }
        switch (cmd) {
            case "getAppConfigExt": {
                JsonObject served = definition.deepCopy();
                served.remove("localizableStrings");
                return Answer.json(served);
            }
            case "getAppInfo":
                return Answer.json(appInfo());
            case "getAppVersion": {
                JsonObject answer = new JsonObject();
                answer.add("appVersion", definition.get("appVersion"));
                return Answer.json(answer);
            }
            case "getLocalizableStrings":
                // {key: text, ..}
                return Answer.json(definition.has("localizableStrings") ? definition.get("localizableStrings") : new JsonObject());
            case "listOperation":
                return Answer.json(listOperation(toJson(p), request.files));
            case "packageRequest":
                return Answer.json(packageRequest(p));
            case "submitForm":
            case "pdfFormSubmit":
                return Answer.json(submit(cmd, p, request.files));
            case "sendDataItemsPDF":
                return Answer.json(sendDataItems(p));
            case "getReportLink":
                return Answer.json(link(required(p, "reportId")));
            case "resendConfirmation":
                required(p, "email");
                return Answer.json(success());
            case "restorePassword":
                required(p, "email");
                return Answer.json(success());
            case "login":
                return Answer.json(data(login(required(p, "email"), required(p, "password"))));
            case "postActions":
                required(p, "actions");
                return Answer.json(success());
            case "getAmazonToken": {
                // the storage identity; uploads must carry the token (X-Identity-Token)
                JsonObject answer = new JsonObject();
                answer.addProperty("identityId", "stand-in:" + required(p, "deviceId"));
                answer.addProperty("token", UUID.randomUUID().toString());
                storageTokens.add(answer.get("token").getAsString());
                return Answer.json(answer);
            }
            case "startOAuth":
                return Answer.json(startOAuth(p));
            case "verifyOAuth":
                // data true: the data source still needs the user's authorization
                return Answer.json(data(new JsonPrimitive(!authorized(required(p, "deviceId"), required(p, "dataSourceId")))));
            case "logoutOAuth":
                return Answer.json(data(new JsonPrimitive(logout(required(p, "deviceId"), p.get("datasourceId")))));
            case "removeUser":
                return Answer.json(data(new JsonPrimitive(removeUser(required(p, "userId")))));
            case "getQuestions":
                return Answer.json(getQuestions(intParam(p, "start", 0)));
            case "addQuestion":
                return Answer.text("<question><id>" + addQuestion(p) + "</id></question>", "text/xml");
            case "getResponses":
                return Answer.text(getResponses(required(p, "questionId")), "text/xml");
            case "addResponse":
                return Answer.text("<response><id>" + addResponse(p) + "</id></response>", "text/xml");
            case "getReviews":
                return Answer.json(getReviews(p));
            case "addReview":
                reviewsOf(p).add(0, review(p));
                return Answer.json(success());
            case "getDeals":
                return Answer.json(getDeals(intParam(p, "start", 0)));
            case "getQRCodes":
                return Answer.text(getQRCodes(), "text/xml");
            case "getCoupon":
            case "scanCoupon":
                return Answer.json(coupon(p, "scanCoupon".equals(cmd)));
            case "getNearbyCategories":
                return Answer.text(getNearbyCategories(), "text/xml");
            case "getBusinesses":
                return Answer.text(getBusinesses(p), "text/xml");
            // forms' submit actions
            case "signUp":
                return Answer.json(data(signUp(p)));
            case "customListOperation":
                return Answer.json(customListOperation(p));
            case "makePayment":
            case "editCard":
            case "getTaxAndShippingAmount":
            case "saveCard":
            case "getUserCards":
            case "deleteSavedCard":
                submissions.add(new LinkedHashMap<>(p));
                throw new ApiError(402, UNKNOWN_ERROR, "Not paid: this stand-in takes no payments");
            default:
                throw new ApiError(400, UNKNOWN_ERROR, "Unknown command " + cmd);
        }
    }

    // region app

    /**
     * {"appId","appDbId","appName","appVersion","requestProcessorUrl","allowed"}
     */
    private JsonObject appInfo() {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"appId", "appDbId", "appName", "appVersion"}) {
            info.add(key, definition.get(key));
        }
        info.addProperty("requestProcessorUrl", getProcessorUrl());
        // a definition marked "blocked" is an app the server has blocked
        info.addProperty("allowed", !(definition.has("blocked") && definition.get("blocked").getAsBoolean()));
        return info;
    }

    // endregion

    // region data sources

    /**
     * operation select: {"totalCount":n,"items":[record..]} (DataTable has the record form), page
     * number start of pageSize records after whereClause {"where":[..]} and orderBy {"orderBy":[..]};
     * aggregate (with function): {"totalCount":n,"aggregate":v,"items":[..]};
     * add (setClause {field:value}): {"success":true,"snappiiPrimaryKey":k,"item":record};
     * update (setClause, whereClause) and delete (whereClause): {"affectedPrimaryKeys":[k..]};
     * multipleadd (file: CSV with a header row, uploadTemplate {fieldId: column}, else a column
     * goes to the field of its name or id; addType "replace" empties the table first): {"success":true,"addedCount":n,"affectedPrimaryKeys":[k..]}.
     */
    private JsonObject listOperation(JsonObject p, Map<String, Upload> files) {
        String dataSourceId = param(p, "datasourceId");
        DataTable table = dataSourceId == null ? null : tables.get(Integer.valueOf(dataSourceId));
        if (table == null) {
            throw new ApiError(404, DATA_SOURCE_ERROR, "Datasource " + dataSourceId + " not found");
        }
        if (needsOAuth(dataSources.get(table.id)) && !authorized(param(p, "deviceId"), dataSourceId)) {
            throw new ApiError(401, DATA_SOURCE_ERROR, "Authentication token expired", -2);
        }
        String operation = param(p, "operation");
        JsonElement whereJson = json(p, "whereClause");
        JsonArray where = whereJson == null ? null
                : whereJson.isJsonObject() ? whereJson.getAsJsonObject().getAsJsonArray("where") : whereJson.getAsJsonArray();
        JsonObject answer = new JsonObject();
        switch (operation == null ? "" : operation) {
            case "select":
            case "aggregate": {
                List<DataTable.Record> found = table.find(where);
                JsonElement orderBy = json(p, "orderBy");
                if (orderBy != null && orderBy.isJsonObject()) {
                    orderBy = json(orderBy.getAsJsonObject(), "orderBy");
                }
                if (orderBy != null) {
                    DataTable.sort(found, orderBy.getAsJsonArray());
                }
                if ("aggregate".equals(operation)) {
                    return DataTable.aggregate(found, param(p, "function"));
                }
                if (param(p, "groupBy") != null) {
                    return groupAggregates(found, param(p, "groupBy"), json(p, "aggregates").getAsJsonObject());
                }
                // start counts pages of pageSize records
                long pageSize = Long.parseLong(orDefault(param(p, "pageSize"), String.valueOf(Integer.MAX_VALUE)));
                long start = Math.min(found.size(), Math.max(0, Long.parseLong(orDefault(param(p, "start"), "0"))) * pageSize);
                long end = Math.min(found.size(), start + pageSize);
                JsonArray items = new JsonArray();
                for (DataTable.Record record : found.subList((int) start, (int) end)) {
                    items.add(record.toJson());
                }
                answer.addProperty("totalCount", found.size());
                answer.add("items", items);
                return answer;
            }
            case "add": {
                DataTable.Record record = table.add(stringMap(json(p, "setClause").getAsJsonObject()), param(p, "userId"));
                answer.addProperty("success", true);
                answer.addProperty("snappiiPrimaryKey", record.key);
                answer.add("item", record.toJson());
                return answer;
            }
            case "update":
            case "delete": {
                if (where == null) {
                    throw new ApiError(400, DATA_SOURCE_ERROR, operation + " needs a whereClause");
                }
                List<String> keys = "update".equals(operation)
                        ? table.update(where, stringMap(json(p, "setClause").getAsJsonObject()))
                        : table.delete(where);
                answer.add("affectedPrimaryKeys", gson.toJsonTree(keys));
                return answer;
            }
            case "multipleadd": {
                Upload file = files.get("file");
                if (file == null) {
                    throw new ApiError(400, DATA_SOURCE_ERROR, "multipleadd needs a file");
                }
                JsonElement template = json(p, "uploadTemplate");
                if ("replace".equals(param(p, "addType"))) {
                    table.clear();
                }
                List<String> keys = new ArrayList<>();
                List<List<String>> rows = csv(new String(file.bytes, StandardCharsets.UTF_8));
                for (List<String> row : rows.subList(Math.min(1, rows.size()), rows.size())) {
                    Map<String, String> values = new LinkedHashMap<>();
                    for (int column = 0; column < row.size() && column < rows.get(0).size(); column++) {
                        String header = rows.get(0).get(column);
                        String field = fieldNamed(dataSources.get(table.id), header);
                        if (template != null) {
                            for (Map.Entry<String, JsonElement> mapping : template.getAsJsonObject().entrySet()) {
                                if (mapping.getValue().getAsString().equals(header)) {
                                    field = mapping.getKey();
                                }
                            }
                        }
                        if (field != null) {
                            values.put(field, row.get(column));
                        }
                    }
                    keys.add(table.add(values, param(p, "userId")).key);
                }
                answer.addProperty("success", true);
                answer.addProperty("addedCount", keys.size());
                answer.add("affectedPrimaryKeys", gson.toJsonTree(keys));
                return answer;
            }
            default:
                throw new ApiError(400, DATA_SOURCE_ERROR, "Unknown operation " + operation);
        }
    }

    /**
     * commands {"commands":[{"id":k,"cmd":"listOperation", listOperation params..}..]}; answers
     * {"results":{k: listOperation answer or error JSON}}. Missing appDbId/deviceId/userId are
     * taken from the request.
     */
    private JsonObject packageRequest(Map<String, String> p) {
        JsonObject results = new JsonObject();
        for (JsonElement element : JsonParser.parseString(required(p, "commands")).getAsJsonObject().getAsJsonArray("commands")) {
            JsonObject command = element.getAsJsonObject();
            for (String key : new String[]{"appDbId", "deviceId", "userId"}) {
                if (!command.has(key) && p.containsKey(key)) {
                    command.addProperty(key, p.get(key));
                }
            }
            try {
                results.add(command.get("id").getAsString(), listOperation(command, Collections.emptyMap()));
            } catch (ApiError e) {
                results.add(command.get("id").getAsString(), e.toJson());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private static boolean needsOAuth(JsonObject dataSource) {
        JsonElement settings = dataSource.get("settings");
        JsonElement web = settings != null && settings.isJsonObject() ? settings.getAsJsonObject().get("webServiceSettings") : null;
        JsonElement mode = web != null && web.isJsonObject() ? web.getAsJsonObject().get("oAuthMode") : null;
        return mode != null && !"none".equals(mode.getAsString());
    }

    private static List<List<String>> csv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else if (c != '\r') {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    // endregion

    // region forms and reports

    /**
     * Keeps the form and makes a PDF report of its data; answers
     * {"message":"Success","data":[{"reportId","name","type":"PDF","url","isComplete":true}]}.
     * A formId that names no control of the definition answers FORM_IS_NOT_FOUND.
     */
    private JsonObject submit(String cmd, Map<String, String> p, Map<String, Upload> files) {
        String formId = p.get("formId");
        if (formId != null && !hasControl(definition, formId)) {
            throw new ApiError(404, FORM_IS_NOT_FOUND, "Form " + formId + " not found");
        }
        Map<String, String> submission = new LinkedHashMap<>(p);
        for (Map.Entry<String, Upload> file : files.entrySet()) {
            uploads.put("attachments/" + UUID.randomUUID() + "/" + file.getValue().fileName, file.getValue().bytes);
            submission.put(file.getKey(), file.getValue().fileName);
        }
        submissions.add(submission);
        String title = formId != null ? formId : orDefault(p.get("file"), cmd);
        JsonObject answer = success();
        JsonArray data = new JsonArray();
        data.add(report(title, lines("", p.containsKey("data") ? JsonParser.parseString(p.get("data")) : new JsonObject())));
        answer.add("data", data);
        return answer;
    }

    /**
     * Makes a PDF of the items (data {"dataItems":[{"fields":[{name,type,value}]}]}). sendEmail
     * true: answer {"message":"Success"} (as sent); else {"link":url}.
     */
    private JsonObject sendDataItems(Map<String, String> p) {
        List<String> lines = new ArrayList<>();
        for (JsonElement item : JsonParser.parseString(required(p, "data")).getAsJsonObject().getAsJsonArray("dataItems")) {
            for (JsonElement field : item.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject f = field.getAsJsonObject();
                lines.add(f.get("name").getAsString() + ": " + f.get("value").getAsString());
            }
            lines.add("");
        }
        JsonObject report = report(orDefault(p.get("reportFileName"), "Items"), lines);
        if ("true".equals(p.get("sendEmail"))) {
            return success();
        }
        return link(report.get("reportId").getAsString());
    }

    /**
     * {"link":url}
     */
    private JsonObject link(String reportId) {
        if (!reports.containsKey(reportId + ".pdf")) {
            throw new ApiError(404, UNKNOWN_ERROR, "Report " + reportId + " not found");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("link", baseUrl + "/reports/" + reportId + ".pdf");
        return answer;
    }

    private JsonObject report(String title, List<String> lines) {
        String id = UUID.randomUUID().toString();
        reports.put(id + ".pdf", pdf(title, lines));
        JsonObject report = new JsonObject();
        report.addProperty("reportId", id);
        report.addProperty("name", title);
        report.addProperty("type", "PDF");
        report.addProperty("url", baseUrl + "/reports/" + id + ".pdf");
        report.addProperty("isComplete", true);
        return report;
    }

    private static List<String> lines(String prefix, JsonElement json) {
        List<String> lines = new ArrayList<>();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                lines.addAll(lines(prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey(), entry.getValue()));
            }
        } else if (json.isJsonArray()) {
            int i = 0;
            for (JsonElement element : json.getAsJsonArray()) {
                lines.addAll(lines(prefix + "[" + i++ + "]", element));
            }
        } else if (!json.isJsonNull()) {
            lines.add(prefix + ": " + json.getAsString());
        }
        return lines;
    }

    /**
     * A one-page PDF of the title and lines (Helvetica; characters outside Latin-1 as '?').
     */
    private static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 750 Td 14 TL (").append(pdfText(title)).append(") Tj T*");
        for (String line : lines.subList(0, Math.min(lines.size(), 50))) {
            text.append(" (").append(pdfText(line)).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(xrefAt).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\').append(c);
            else out.append(c < 32 || c > 255 ? '?' : c);
        }
        return out.toString();
    }

    private static boolean hasControl(JsonElement json, String controlId) {
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                if ((entry.getKey().equals("controlId") && entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().equals(controlId))
                        || hasControl(entry.getValue(), controlId)) {
                    return true;
                }
            }
        } else if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                if (hasControl(element, controlId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Answer storage(Request request) {
        String key = request.path.substring("/storage/".length());
        if ("GET".equals(request.method)) {
            return file(uploads.get(key), key);
        }
        if (!storageTokens.contains(request.identityToken)) {
            throw new ApiError(403, UNKNOWN_ERROR, "No storage identity");
        }
        uploads.put(key, request.files.isEmpty() ? request.body : request.files.values().iterator().next().bytes);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", baseUrl + request.path);
        return Answer.json(answer);
    }

    // endregion

    // region OAuth and users

    /**
     * {"data":{"authenticationUrl":url,"user":{id,email,name,userType,userGuid,memberId,activated,location}}};
     * with consumerId (a sign-in) the user is the device's user, made on first use.
     */
    private JsonObject startOAuth(Map<String, String> p) {
        String deviceId = required(p, "deviceId");
        String session = UUID.randomUUID().toString();
        Map<String, String> state = new HashMap<>();
        state.put("deviceId", deviceId);
        state.put("dataSourceId", p.get("dataSourceId"));
        oauthSessions.put(session, state);
        JsonObject user = p.containsKey("consumerId") ? deviceUser(deviceId) : users.get(intParam(p, "userId", 0));
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("authenticationUrl", baseUrl + "/oauth/authorize?session=" + session);
        wrapper.add("user", user);
        return data(wrapper);
    }

    /**
     * The user with the e-mail, made on first sign-in with that password; a later sign-in must
     * give the same password.
     */
    private JsonObject login(String email, String password) {
        for (Map.Entry<Integer, JsonObject> user : users.entrySet()) {
            if (email.equalsIgnoreCase(user.getValue().get("email").getAsString())) {
                if (!password.equals(userPasswords.get(user.getKey()))) {
                    throw new ApiError(401, UNKNOWN_ERROR, "Wrong e-mail or password");
                }
                return user.getValue();
            }
        }
        int id = users.size() + 1;
        while (users.containsKey(id)) id++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("name", email);
        user.addProperty("userType", "registered");
        user.addProperty("userGuid", UUID.randomUUID().toString());
        user.addProperty("memberId", String.valueOf(id));
        user.addProperty("activated", true);
        user.add("location", location());
        users.put(id, user);
        userPasswords.put(id, password);
        return user;
    }

    /** A user's location, as the app reads it: {latitude,longitude,locationName}; the server always gives one. */
    private static JsonObject location() {
        JsonObject location = new JsonObject();
        location.addProperty("latitude", "0");
        location.addProperty("longitude", "0");
        location.addProperty("locationName", "");
        return location;
    }

    private JsonObject deviceUser(String deviceId) {
        for (Map.Entry<Integer, String> device : userDevices.entrySet()) {
            if (device.getValue().equals(deviceId)) {
                return users.get(device.getKey());
            }
        }
        int id = users.size() + 1;
        while (users.containsKey(id)) id++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("email", "user" + id + "@example.org");
        user.addProperty("name", "User " + id);
        user.addProperty("userType", "registered");
        user.addProperty("userGuid", UUID.randomUUID().toString());
        user.addProperty("memberId", String.valueOf(id));
        user.addProperty("activated", true);
        user.add("location", location());
        users.put(id, user);
        userDevices.put(id, deviceId);
        return user;
    }

    /**
     * The provider's page: Allow grants the session's data source for a while, Deny refuses;
     * either ends on oauth_success or oauth_failure.
     */
    private Answer oauthPage(Request request) {
        String page = request.path.substring("/oauth/".length());
        String session = request.params.get("session");
        if (page.equals("authorize") && oauthSessions.containsKey(session)) {
            return Answer.text("<html><body><h1>Sign in</h1><a id=\"allow\" href=\"grant?allow=1&amp;session=" + session
                    + "\">Allow</a> <a id=\"deny\" href=\"grant?allow=0&amp;session=" + session + "\">Deny</a></body></html>", "text/html");
        } else if (page.equals("grant") && oauthSessions.containsKey(session)) {
            Map<String, String> state = oauthSessions.remove(session);
            boolean allow = "1".equals(request.params.get("allow"));
            if (allow) {
                authorizations.put(state.get("deviceId") + ":" + state.get("dataSourceId"), System.currentTimeMillis() + AUTHORIZATION_MILLIS);
            }
            Answer answer = new Answer(302, "text/html", new byte[0]);
            answer.location = baseUrl + "/oauth/" + (allow ? "oauth_success" : "oauth_failure");
            return answer;
        } else if (page.equals("oauth_success") || page.equals("oauth_failure")) {
            return Answer.text("<html><body>" + page + "</body></html>", "text/html");
        }
        throw new ApiError(404, UNKNOWN_ERROR, "No such sign-in session");
    }

    private boolean authorized(String deviceId, String dataSourceId) {
        Long until = authorizations.get(deviceId + ":" + dataSourceId);
        return until != null && until > System.currentTimeMillis();
    }

    private boolean logout(String deviceId, String dataSourceId) {
        return authorizations.keySet().removeIf(key -> dataSourceId == null
                ? key.startsWith(deviceId + ":") : key.equals(deviceId + ":" + dataSourceId));
    }

    private boolean removeUser(String userId) {
        JsonObject user = users.remove(Integer.valueOf(userId));
        if (user != null) {
            logout(userDevices.remove(Integer.valueOf(userId)), null);
        }
        return user != null;
    }

    private String userName(Map<String, String> p) {
        JsonObject user = users.get(intParam(p, "userId", 0));
        return user != null ? user.get("name").getAsString() : "Guest";
    }

    // endregion

    // region community, reviews, deals, QR codes, places

    /**
     * {"questions":[{id,text,date,user:{name}}..],"total":n}, newest first, 20 a page.
     */
    private JsonObject getQuestions(int start) {
        JsonObject answer = new JsonObject();
        answer.add("questions", page(questions, start));
        answer.addProperty("total", questions.size());
        return answer;
    }

    private int addQuestion(Map<String, String> p) {
        JsonObject question = posting(p);
        question.addProperty("id", questions.size() + 1);
        questions.add(0, question);
        return question.get("id").getAsInt();
    }

    /**
     * <responses><response><id/><text/><date/><user><name/></user></response>..</responses>
     */
    private String getResponses(String questionId) {
        StringBuilder xml = new StringBuilder("<responses>");
        for (JsonObject response : responses.getOrDefault(questionId, Collections.emptyList())) {
            xml.append("<response><id>").append(response.get("id").getAsString())
                    .append("</id><text>").append(xml(response.get("text").getAsString()))
                    .append("</text><date>").append(response.get("date").getAsString())
                    .append("</date><user><name>").append(xml(response.getAsJsonObject("user").get("name").getAsString()))
                    .append("</name></user></response>");
        }
        return xml.append("</responses>").toString();
    }

    private String addResponse(Map<String, String> p) {
        String questionId = required(p, "questionId");
        if (questions.stream().noneMatch(q -> q.get("id").getAsString().equals(questionId))) {
            throw new ApiError(404, UNKNOWN_ERROR, "Question " + questionId + " not found");
        }
        List<JsonObject> list = responses.computeIfAbsent(questionId, k -> new ArrayList<>());
        JsonObject response = posting(p);
        response.addProperty("id", questionId + "-" + (list.size() + 1));
        list.add(response);
        return response.get("id").getAsString();
    }

    private JsonObject posting(Map<String, String> p) {
        JsonObject posting = new JsonObject();
        posting.addProperty("text", required(p, "text"));
        posting.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        JsonObject user = new JsonObject();
        user.addProperty("name", userName(p));
        posting.add("user", user);
        return posting;
    }

    /**
     * {"reviews":[{userName,rating,text,date}..],"totalReviews":n,"averageRating":x}, newest first,
     * 20 a page.
     */
    private JsonObject getReviews(Map<String, String> p) {
        List<JsonObject> list = reviewsOf(p);
        double sum = 0;
        for (JsonObject review : list) {
            sum += review.get("rating").getAsDouble();
        }
        JsonObject answer = new JsonObject();
        answer.add("reviews", page(list, intParam(p, "start", 0)));
        answer.addProperty("totalReviews", list.size());
        answer.addProperty("averageRating", list.isEmpty() ? 0 : sum / list.size());
        return answer;
    }

    private List<JsonObject> reviewsOf(Map<String, String> p) {
        String store = required(p, "storeName") + "|" + String.format(Locale.US, "%.4f|%.4f",
                Double.parseDouble(required(p, "latitude")), Double.parseDouble(required(p, "longitude")));
        return reviews.computeIfAbsent(store, k -> new ArrayList<>());
    }

    private JsonObject review(Map<String, String> p) {
        JsonObject review = posting(p);
        review.addProperty("userName", userName(p));
        review.remove("user");
        review.addProperty("rating", Float.parseFloat(required(p, "rating")));
        return review;
    }

    /**
     * {"deals":[..]}: the definition's "deals", 20 a page.
     */
    private JsonObject getDeals(int start) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement deal : definitionList("deals")) {
            deals.add(deal.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.add("deals", page(deals, start));
        return answer;
    }

    /**
     * <qrCodes><qrCode><id/><tag/><content/></qrCode>..</qrCodes>: the definition's "qrCodes".
     */
    private String getQRCodes() {
        StringBuilder xml = new StringBuilder("<qrCodes>");
        for (JsonElement element : definitionList("qrCodes")) {
            JsonObject code = element.getAsJsonObject();
            xml.append("<qrCode><id>").append(xml(code.get("id").getAsString()))
                    .append("</id><tag>").append(xml(code.get("tag").getAsString()))
                    .append("</tag><content>").append(xml(code.get("content").getAsString()))
                    .append("</content></qrCode>");
        }
        return xml.append("</qrCodes>").toString();
    }

    /**
     * {"qrCodeId","tag","content","redeemed":bool}; scanCoupon redeems it for the device, and
     * "alreadyRedeemed" tells whether it had been.
     */
    private JsonObject coupon(Map<String, String> p, boolean redeem) {
        String id = required(p, "qrCodeId");
        for (JsonElement element : definitionList("qrCodes")) {
            JsonObject code = element.getAsJsonObject().deepCopy();
            if (code.get("id").getAsString().equals(id)) {
                String key = id + ":" + p.get("deviceId");
                code.addProperty("qrCodeId", id);
                code.remove("id");
                if (redeem) {
                    code.addProperty("alreadyRedeemed", !redeemed.add(key));
                }
                code.addProperty("redeemed", redeemed.contains(key));
                return code;
            }
        }
        throw new ApiError(404, UNKNOWN_ERROR, "Coupon " + id + " not found");
    }

    /**
     * <categories><category><id/><name/></category>..</categories>: the categories of the
     * definition's "places".
     */
    private String getNearbyCategories() {
        Set<String> categories = new LinkedHashSet<>();
        for (JsonElement place : definitionList("places")) {
            categories.add(place.getAsJsonObject().get("category").getAsString());
        }
        StringBuilder xml = new StringBuilder("<categories>");
        for (String category : categories) {
            xml.append("<category><id>").append(xml(category)).append("</id><name>").append(xml(category)).append("</name></category>");
        }
        return xml.append("</categories>").toString();
    }

    /**
     * <businesses><business><id/><name/><description/><phone/><website/><address><street/>
     * <latitude/><longitude/></address></business>..</businesses>: the places of the category
     * named by controlId (all when it names none), nearest first when latitude/longitude came.
     */
    private String getBusinesses(Map<String, String> p) {
        String category = p.get("controlId");
        boolean known = definitionList("places").asList().stream().anyMatch(e -> e.getAsJsonObject().get("category").getAsString().equals(category));
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement element : definitionList("places")) {
            if (!known || element.getAsJsonObject().get("category").getAsString().equals(category)) {
                places.add(element.getAsJsonObject());
            }
        }
        if (p.containsKey("latitude") && p.containsKey("longitude")) {
            double lat = Double.parseDouble(p.get("latitude"));
            double lng = Double.parseDouble(p.get("longitude"));
            places.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        StringBuilder xml = new StringBuilder("<businesses>");
        for (JsonObject place : places.subList(Math.min(places.size(), intParam(p, "start", 0)), places.size())) {
            xml.append("<business><id>").append(xml(string(place, "id"))).append("</id><name>").append(xml(string(place, "name")))
                    .append("</name><description>").append(xml(string(place, "description")))
                    .append("</description><phone>").append(xml(string(place, "phone")))
                    .append("</phone><website>").append(xml(string(place, "website")))
                    .append("</website><address><street>").append(xml(string(place, "address")))
                    .append("</street><latitude>").append(string(place, "latitude"))
                    .append("</latitude><longitude>").append(string(place, "longitude"))
                    .append("</longitude></address></business>");
        }
        return xml.append("</businesses>").toString();
    }

    /**
     * Google Places form: {"status":"OK"|"ZERO_RESULTS","results":[{reference,name,vicinity,
     * geometry:{location:{lat,lng}}}..]}; places within radius (metres,
     * default 50 km) whose name, category or description holds the keyword, nearest first.
     */
    private JsonObject nearbySearch(Map<String, String> p) {
        // Both place endpoints here ignore any API key parameter and never refuse a request,
        // whereas the public Google Places web service answers REQUEST_DENIED when no valid key is
        // sent.
        String[] location = required(p, "location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        // The radius falls back to 50000 metres when absent, and every match within it comes back
        // sorted nearest first in a single answer. The public Places Nearby Search differs: it
        // requires a radius unless rankby=distance is sent, ranks by prominence by default, and
        // returns at most 20 results a page with a next_page_token for the rest.
        double radius = Double.parseDouble(orDefault(p.get("radius"), "50000"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : definitionList("places")) {
            JsonObject place = element.getAsJsonObject();
            if (distance(place, lat, lng) <= radius && mentions(place, p.get("keyword"))) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            results.add(googlePlace(place));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return answer;
    }

    /**
     * Google Places form: {"status":"OK","result":{place fields, formatted_address,
     * formatted_phone_number, website}} or {"status":"NOT_FOUND"}.
     */
    private JsonObject placeDetails(Map<String, String> p) {
        String reference = required(p, "reference");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "NOT_FOUND");
        for (JsonElement element : definitionList("places")) {
            JsonObject place = element.getAsJsonObject();
            if (string(place, "id").equals(reference)) {
                JsonObject result = googlePlace(place);
                result.addProperty("formatted_address", string(place, "address"));
                result.addProperty("formatted_phone_number", string(place, "phone"));
                result.addProperty("website", string(place, "website"));
                answer.addProperty("status", "OK");
                answer.add("result", result);
            }
        }
        return answer;
    }

    /**
     * {"items":[{title,link,snippet}..]}: the places whose name, category or description holds q.
     */
    private JsonObject webSearch(Map<String, String> p) {
        JsonArray items = new JsonArray();
        for (JsonElement element : definitionList("places")) {
            JsonObject place = element.getAsJsonObject();
            if (mentions(place, required(p, "q")) && !string(place, "website").isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("title", string(place, "name"));
                item.addProperty("link", string(place, "website"));
                item.addProperty("snippet", string(place, "description"));
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private static JsonObject googlePlace(JsonObject place) {
        JsonObject result = new JsonObject();
        result.addProperty("reference", string(place, "id"));
        result.addProperty("name", string(place, "name"));
        result.addProperty("vicinity", string(place, "address"));
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitude"));
        location.add("lng", place.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        return result;
    }

    private static boolean mentions(JsonObject place, String words) {
        if (words == null || words.trim().isEmpty()) {
            return true;
        }
        String text = (string(place, "name") + " " + string(place, "category") + " " + string(place, "description")).toLowerCase(Locale.ROOT);
        for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Metres between the place and lat/lng (haversine).
     */
    private static double distance(JsonObject place, double lat, double lng) {
        double lat2 = place.get("latitude").getAsDouble();
        double lng2 = place.get("longitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // endregion

    // region helpers

    private JsonArray definitionList(String key) {
        return definition.has(key) ? definition.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray page(List<JsonObject> list, int start) {
        JsonArray page = new JsonArray();
        for (JsonObject item : list.subList(Math.min(start, list.size()), Math.min(start + PAGE, list.size()))) {
            page.add(item);
        }
        return page;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Success");
        return answer;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null) {
            throw new ApiError(400, UNKNOWN_ERROR, "Missing parameter " + key);
        }
        return value;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static JsonObject toJson(Map<String, String> p) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * A parameter as text, null when absent.
     */
    private static String param(JsonObject p, String key) {
        JsonElement value = p.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * A field of the definition as text, "" when absent.
     */
    private static String string(JsonObject json, String key) {
        return orDefault(param(json, key), "");
    }

    /**
     * A parameter holding JSON, sent as text or (in packed commands) as JSON.
     */
    private static JsonElement json(JsonObject p, String key) {
        JsonElement value = p.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? JsonParser.parseString(value.getAsString()) : value;
    }

    private static Map<String, String> stringMap(JsonObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // endregion

    // region forms' submit actions

    /**
     * signUp (email, password, fields {name: value}): keeps the new user (name, phone and company
     * from the fields "Name", "Phone", "Company") and answers it as login does; an e-mail that a
     * user already has is refused.
     */
    private JsonObject signUp(Map<String, String> p) {
        String email = required(p, "email");
        String password = required(p, "password");
        for (JsonObject known : users.values()) {
            if (email.equalsIgnoreCase(known.get("email").getAsString())) {
                throw new ApiError(409, UNKNOWN_ERROR, "A user with the e-mail " + email + " already exists");
            }
        }
        JsonObject fields = p.containsKey("fields") ? JsonParser.parseString(p.get("fields")).getAsJsonObject() : new JsonObject();
        int id = users.size() + 1;
        while (users.containsKey(id)) id++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("name", fields.has("Name") ? fields.get("Name").getAsString() : email);
        user.addProperty("phone", fields.has("Phone") ? fields.get("Phone").getAsString() : "");
        user.addProperty("company", fields.has("Company") ? fields.get("Company").getAsString() : "");
        user.addProperty("userType", "registered");
        user.addProperty("userGuid", UUID.randomUUID().toString());
        user.addProperty("memberId", String.valueOf(id));
        user.addProperty("activated", true);
        user.add("location", location());
        users.put(id, user);
        userPasswords.put(id, password);
        return user;
    }

    /**
     * customListOperation (datasourceId, command, values {field: value}, snappiiPrimaryKey?): runs
     * the command as the data source's "commands" in the definition name it ({name: {"operation":
     * "add"|"update"|"delete", "matchField": field}}): add adds the values; update and delete act
     * on the record of the key, else on the records whose matchField holds the sent value. Answers
     * {"success":true,"affectedPrimaryKeys":[k..]}; an unknown command, or no record to act on, is
     * an error.
     */
    private JsonObject customListOperation(Map<String, String> p) {
        String dataSourceId = required(p, "datasourceId");
        DataTable table = tables.get(Integer.valueOf(dataSourceId));
        JsonElement commands = table == null ? null : dataSources.get(table.id).get("commands");
        String name = required(p, "command");
        if (commands == null || !commands.getAsJsonObject().has(name)) {
            throw new ApiError(404, DATA_SOURCE_ERROR, "Datasource " + dataSourceId + " has no command " + name);
        }
        JsonObject command = commands.getAsJsonObject().getAsJsonObject(name);
        Map<String, String> values = stringMap(JsonParser.parseString(orDefault(p.get("values"), "{}")).getAsJsonObject());
        List<String> keys = new ArrayList<>();
        String operation = command.get("operation").getAsString();
        if ("add".equals(operation)) {
            keys.add(table.add(values, p.get("userId")).key);
        } else {
            JsonObject clause = new JsonObject();
            boolean byKey = p.get("snappiiPrimaryKey") != null && !p.get("snappiiPrimaryKey").isEmpty();
            String field = byKey ? "snappiiPrimaryKey" : command.get("matchField").getAsString();
            clause.addProperty("field", field);
            clause.addProperty("operator", "=");
            clause.addProperty("value", byKey ? p.get("snappiiPrimaryKey") : values.get(field));
            JsonArray where = new JsonArray();
            where.add(clause);
            keys = "delete".equals(operation) ? table.delete(where) : table.update(where, values);
            if (keys.isEmpty()) {
                throw new ApiError(404, DATA_SOURCE_ERROR, "No record of " + field + " " + clause.get("value").getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("affectedPrimaryKeys", gson.toJsonTree(keys));
        return answer;
    }

    /**
     * B/echo (GET or POST): keeps what came (getSubmissions) and answers it by the query's
     * "answer": html a page listing it, status "success", url the echo's own URL, else the text
     * "Received name: value, ..".
     */
    private Answer echo(Map<String, String> p) {
        Map<String, String> got = new LinkedHashMap<>(p);
        String kind = orDefault(got.remove("answer"), "message");
        submissions.add(got);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> entry : got.entrySet()) {
            lines.add(entry.getKey() + ": " + entry.getValue());
        }
        switch (kind) {
            case "html":
                return Answer.text("<html><body><h1>Received</h1><p>" + lines.stream().map(StandInServer::xml).collect(java.util.stream.Collectors.joining("<br>")) + "</p></body></html>", "text/html");
            case "status":
                return Answer.text("success", "text/plain");
            case "url":
                return Answer.text(baseUrl + "/echo", "text/plain");
            default:
                return Answer.text("Received " + String.join(", ", lines), "text/plain");
        }
    }

    // endregion

    // region content screens: RSS feed, web pages, PDF manual

    /**
     * GET B/rss/places.xml: an RSS 2.0 feed of the definition's "places" (title, link: the web
     * site, description); B/pages/(name).html: a small page named after it; B/files/manual.pdf: a
     * PDF of the app's tabs. Any other path: 404.
     */
    private Answer contentPage(String path) {
        if (path.equals("/rss/places.xml")) {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                    .append(xml(string(definition, "appName"))).append(" places</title>");
            for (JsonElement element : definitionList("places")) {
                JsonObject place = element.getAsJsonObject();
                rss.append("<item><title>").append(xml(string(place, "name"))).append("</title><link>")
                        .append(xml(string(place, "website"))).append("</link><description>")
                        .append(xml(string(place, "description"))).append("</description></item>");
            }
            return Answer.text(rss.append("</channel></rss>").toString(), "application/rss+xml");
        } else if (path.matches("/pages/[\\w-]+\\.html")) {
            String name = path.substring("/pages/".length(), path.length() - ".html".length());
            return Answer.text("<html><body><h1>" + xml(name) + "</h1><p>" + xml(string(definition, "appName")) + "</p></body></html>", "text/html");
        } else if (path.equals("/files/manual.pdf")) {
            List<String> lines = new ArrayList<>();
            for (JsonElement tab : definitionList("tabs")) {
                lines.add("Tab: " + string(tab.getAsJsonObject(), "title"));
            }
            return file(pdf(string(definition, "appName") + " manual", lines), path);
        }
        throw new ApiError(404, UNKNOWN_ERROR, "Not found: " + path);
    }

    // endregion

    // region data-source screens (lists, charts)

    /**
     * select with groupBy (a field) and aggregates ({alias: function}): one item per value of the
     * field, in first-seen order, with the field's value and each alias's aggregate over the group
     * (DataTable.aggregate): {"totalCount":n,"items":[{"values":{field:v, alias:a,..}},..]}.
     */
    private static JsonObject groupAggregates(List<DataTable.Record> found, String groupBy, JsonObject aggregates) {
        Map<String, List<DataTable.Record>> groups = new LinkedHashMap<>();
        for (DataTable.Record record : found) {
            groups.computeIfAbsent(orDefault(record.values.get(groupBy), ""), k -> new ArrayList<>()).add(record);
        }
        JsonArray items = new JsonArray();
        int key = 0;
        for (Map.Entry<String, List<DataTable.Record>> group : groups.entrySet()) {
            JsonObject values = new JsonObject();
            values.addProperty(groupBy, group.getKey());
            for (Map.Entry<String, JsonElement> aggregate : aggregates.entrySet()) {
                values.add(aggregate.getKey(), DataTable.aggregate(group.getValue(), aggregate.getValue().getAsString()).get("aggregate"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("snappiiPrimaryKey", String.valueOf(++key));
            item.add("values", values);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", items.size());
        answer.add("items", items);
        return answer;
    }

    // endregion

    // region data upload (multipleadd)

    /** The id of the data source's field whose name or id is the column's header, or null. */
    private static String fieldNamed(JsonObject dataSource, String header) {
        for (JsonElement field : dataSource.getAsJsonArray("fields")) {
            String id = field.getAsJsonObject().get("id").getAsString();
            if (id.equals(header) || header.equals(param(field.getAsJsonObject(), "name"))) {
                return id;
            }
        }
        return null;
    }

    // endregion
}
