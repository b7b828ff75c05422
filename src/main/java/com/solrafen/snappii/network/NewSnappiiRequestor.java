/*
 * Sends the app's network calls, mostly to the processor server and a few to Google search URLs or
 * any external URL, from a lazily created shared instance. Each public method builds a
 * RequestParams with a command and its fields, then hands it to doSnappiiRequest. That method
 * stamps platform, codeVersion, the compression flags and appState, and posts through a
 * PostRequest to the processor URL from SnappiiApplication. Given an AsyncHandler, the result goes
 * to that handler and null is returned; without one, the call blocks and returns a SyncCallResult,
 * which the one-argument overload turns into the body string or a thrown SnappiiClientException.
 * Data-source calls add user info, owner id and a where clause, parse JSON answers through
 * JsonResponseParser, and for add and update first upload local media through AwsWrapper.
 */
package com.solrafen.snappii.network;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.Category;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceCustomCommandResult;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.JsonResponseParser;
import com.solrafen.snappii.database.ServerRequestParam;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataQueryFormatter;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.UploadProgressListener;
import com.solrafen.snappii.network.amazon.AwsWrapper;
import com.solrafen.snappii.network.commands.ApiRequest;
import com.solrafen.snappii.network.commands.CustomListOperationCommand;
import com.solrafen.snappii.network.commands.DeleteSavedCardCommand;
import com.solrafen.snappii.network.commands.EditCardCommand;
import com.solrafen.snappii.network.commands.GetAmazonTokenCommand;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.commands.GetTaxAndShippingCommand;
import com.solrafen.snappii.network.commands.GetUserCardsCommand;
import com.solrafen.snappii.network.commands.MakePaymentCommand;
import com.solrafen.snappii.network.commands.SaveCardRequest;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.ParseResponseException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.network.transferobjects.CommunityQuestion;
import com.solrafen.snappii.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.snappii.network.transferobjects.CommunityResponse;
import com.solrafen.snappii.network.transferobjects.QRCode;
import com.solrafen.snappii.network.transferobjects.User;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.GoogleLocalSearch;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SDealValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The only instance state is the OkHttpClient below, and every PostRequest and GetRequest made
 * here uses it. User, location and app settings are read fresh from SnappiiApplication and its
 * Config on each call, so changes there show up in the next request.
 */
public class NewSnappiiRequestor {

    /**
     * Client protocol version sent as codeVersion. doSnappiiRequest adds it to every processor
     * request, and the data-source builders also put it in their own parameters. It is public,
     * static and not final, so any code can change it at run time, and requests built after that
     * carry the new value.
     */
    public static int CODE_VERSION = 49;

    /**
     * Built with newBuilder from the factory's client, so it keeps that client's other settings
     * and only replaces the three timeouts. A connect, read or write that stalls for 90 seconds
     * fails, and the failure is reported through the SyncCallResult or the handler.
     */
    private final OkHttpClient httpClient = HttpClientFactory.createHttpClient().newBuilder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .build();

    /**
     * Set on the first getSharedInstance call and never cleared afterwards; destroy leaves it in
     * place.
     */
    private static NewSnappiiRequestor commonInstance;

    public static NewSnappiiRequestor getSharedInstance() {
        // The first check without the lock lets later calls skip synchronization. The second check
        // inside the lock makes a thread that waited while another thread created the instance
        // return that instance instead of building a second one.
        if (commonInstance == null) {
            synchronized(NewSnappiiRequestor.class) {
                if (commonInstance == null){
                    commonInstance = new NewSnappiiRequestor();
                }
            }
        }
        return commonInstance;
    }

    /**
     * The email parameter carries userName as given, so callers must pass the address the account
     * uses. With a null handler, doSnappiiRequest sends the request on the calling thread and the
     * result is dropped.
     */
    public void resendEmailConfirmation(String userName, AsyncHandler<String> asyncHandler) throws IOException {
        Timber.d("resendConfirmation");

        doSnappiiRequest(new RequestParams()
                .command("resendConfirmation")
                .add("deviceId", Utils.getDeviceId())
                .add("format", "json")
                .add("email", userName)
                .add("appDbId", SnappiiApplication.getConfig().getAppDbId()), asyncHandler);
    }

    /**
     * Asks the server to send the user a way to reset the password to the given e-mail.
     */
    public void restorePassword(String email, AsyncHandler<String> asyncHandler) {
        Timber.d("restorePassword");

        doSnappiiRequest(new RequestParams()
                .command("restorePassword")
                .add("deviceId", Utils.getDeviceId())
                .add("format", "json")
                .add("email", email)
                .add("appDbId", SnappiiApplication.getConfig().getAppDbId()), asyncHandler);
    }

    /**
     * Signs the user in with e-mail and password, through the login operation of the app when it
     * names one; the answer's data is the user.
     */
    public void login(String operationName, String consumerId, String email, String password, AsyncHandler<String> asyncHandler) {
        Timber.d("login");

        // The base parameters are the same as in restorePassword, plus the password; the password
        // goes out as a normal request field.
        RequestParams params = new RequestParams()
                .command("login")
                .add("deviceId", Utils.getDeviceId())
                .add("format", "json")
                .add("email", email)
                .add("password", password)
                .add("appDbId", SnappiiApplication.getConfig().getAppDbId());
        // Blank or whitespace-only optional values are left out rather than sent empty, so the
        // server sees no operationName or consumerId at all in that case.
        if (StringUtils.isNotBlank(operationName)) {
            params.add("operationName", operationName);
        }
        if (StringUtils.isNotBlank(consumerId)) {
            params.add("consumerId", consumerId);
        }
        doSnappiiRequest(params, asyncHandler);
    }

    /**
     * Signs a new user up with e-mail, password and the sign-up form's other fields ({name: value});
     * the answer's data is the new user, as for login.
     */
    public void signUp(String email, String password, JsonObject fields, AsyncHandler<String> asyncHandler) {
        Timber.d("signUp");

        // fields is added as a JsonObject of sign-up field names to values. How it is serialized
        // into the post body is left to RequestParams.
        doSnappiiRequest(new RequestParams()
                .command("signUp")
                .add("deviceId", Utils.getDeviceId())
                .add("format", "json")
                .add("email", email)
                .add("password", password)
                .add("fields", fields)
                .add("appDbId", SnappiiApplication.getConfig().getAppDbId()), asyncHandler);
    }

    // region CMD <new requests>

    public SyncCallResult makePayment(MakePaymentCommand command) throws IOException {
        // Blocks the calling thread until PostRequest.execute returns. Transport and server errors
        // come back inside the SyncCallResult instead of being thrown, so callers must check
        // hasError before reading the response.
        return executeCommand(command);
    }

    public SyncCallResult editCard(EditCardCommand command) throws IOException {
        // Same blocking path as makePayment: the command's own parameters are copied into a new
        // RequestParams, and the global fields are added to that copy.
        return executeCommand(command);
    }

    public SyncCallResult getTaxAndShippingAmount(GetTaxAndShippingCommand command) throws IOException {
       // Blocking; the caller reads the tax and shipping amounts from the returned SyncCallResult.
       return executeCommand(command);
    }

    public SyncCallResult saveCard(SaveCardRequest command) throws IOException {
        // Blocking, with the same error reporting through the SyncCallResult as makePayment.
        return executeCommand(command);
    }

    /**
     * Two modes. With no handler, the call blocks and the SyncCallResult is returned. With a
     * handler, the command goes out through the handler path and this returns null, so callers
     * must know which mode they used before reading the return value. The wrapper only forwards
     * success and error unchanged.
     */
    public SyncCallResult getUserCards(GetUserCardsCommand command, final AsyncHandler<String> handler) throws IOException {
        if (handler == null) {
            return executeCommand(command);
        }
        executeCommand(command, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                handler.onSuccess(result);
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        });
        return null;
    }

    /**
     * Same two modes as getUserCards: blocking result with a null handler, otherwise null returned
     * and the outcome forwarded to the handler.
     */
    public SyncCallResult deleteSavedCard(DeleteSavedCardCommand command, final AsyncHandler<String> handler) throws IOException {
        if (handler == null) {
            return executeCommand(command);
        }
        executeCommand(command, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                handler.onSuccess(result);
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        });
        return null;
    }

    /**
     * Blocking; the parsed config is left to the caller, which reads it from the SyncCallResult.
     */
    public SyncCallResult getAppConfigExt(GetAppConfigCommand command) throws IOException {
        return executeCommand(command);
    }

    /**
     * Always blocks. A transport or server error becomes an IOException wrapping the client
     * exception. An answer the version parser rejects as JSON is logged and yields null, so
     * callers must handle both outcomes.
     */
    public ConfigVersion getAppVersion(long appDbId, int appState) throws IOException {
        Timber.d("getAppVersion");

        RequestParams requestParams = new RequestParams()
                .command("getAppVersion")
                .add("appDbId", appDbId)
                .add("appState", appState)
                .add("format", "json");

        // The device type goes out as its decimal string, e.g. a type of 2 is sent as "2".
        final String deviceType = Integer.toString(Utils.getDeviceType());
        requestParams.add("deviceType", deviceType);
        // appState is already set from the argument, so doSnappiiRequest finds it present and does
        // not copy the config's appState over it.
        SyncCallResult callResult = doSnappiiRequest(requestParams, null);
        if (callResult.hasError()) {
            throw new IOException(callResult.exception);
        }
        String response = SyncCallResult.getStringResult(callResult);

        try {
            return JsonResponseParser.parseAppVersionResponse(response);
        }
        catch(JsonParseException exception) {
            Timber.e(exception);
            return null;
        }
    }

    /**
     * Throws only when the result reports an error and also carries an exception. Otherwise
     * whatever validResponse holds is returned.
     */
    public String getAppInfo(GetAppInfoCommand command) throws IOException, SnappiiClientException {
        SyncCallResult result = executeCommand(command, null);
        SnappiiClientException ex = result.exception;
        if (result.hasError() && ex != null) {
            throw ex;
        }
        return result.validResponse;
    }

    // endregion CMD

    // region DS request CMD
    public DataSourceSelectResult dataSourceSelect(SelectDataQuery query) throws IllegalArgumentException, SnappiiClientException {
        // Blocks until the processor answers. It then parses the items against the data source
        // definition from the global config and links each item to the query's parent item, so
        // child lists keep a reference to the record they belong to.
        Timber.d("dataSourceSelect");

        SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();
        Config config = SnappiiApplication.getConfig();

        // pack request info ("query") into request parameters
        final RequestParams requestParams = new RequestParams();
        requestParams.command("listOperation");
        // Any aggregate type other than NONE turns the select into an aggregate call, and the
        // function's toString value is sent as function next to it.
        if (query.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {
            requestParams.add("operation", "select");
        } else {
            requestParams.add("operation", "aggregate");
            requestParams.add("function", query.getAggregateFunction().toString());
        }
        // The info parameter built by getUserInfo adds name, e-mail, member id, user type,
        // location and device details on top of the user id.
        requestParams.add("userId", snappiiApplication.getUserInfo().getId());
        requestParams.add("appDbId", config.getAppDbId());
        requestParams.add("deviceId", Utils.getDeviceId());
        requestParams.add("datasourceId", query.getDataSourceId());
        requestParams.add("format", "json");
        requestParams.add("codeVersion", CODE_VERSION);
        requestParams.add("start", query.getStart());
        requestParams.add("pageSize", query.getPageSize());
        // start and pageSize select the page of rows; the where clause, grouping and sort below
        // narrow and order them.
        requestParams.add("info", getUserInfo());
        addOwnerId(requestParams);
        final DatasourceItem parentItem = query.getParentDataSourceItem();
        // A where clause that cannot be formatted as JSON is raised as IllegalArgumentException,
        // not as a client exception, so callers that catch only SnappiiClientException will not
        // see it. An empty clause adds no parameter, as addWhereParam shows.
        try {
            addWhereParam(requestParams, query);
        } catch (JSONException e) {
            throw  new IllegalArgumentException("Cannot add where clause", e);
        }
        // a chart's series: the aggregates ({alias: function}) of each group of the field
        if (query.getGroupBy() != null && query.getAggregates() != null) {
            // Both groupBy and aggregates must be set; if either is missing, neither is sent. For
            // example, aggregates {total: f} go out as aggregates={"total":"<f.toString()>"} next
            // to groupBy.
            Map<String, String> functions = new HashMap<>();
            for (Map.Entry<String, AggregateFunction> function : query.getAggregates().getAggregateFunctions().entrySet()) {
                functions.put(function.getKey(), function.getValue().toString());
            }
            requestParams.add("groupBy", query.getGroupBy());
            requestParams.add("aggregates", new JSONObject(functions).toString());
        }
        try {
            // Extra server parameters are gathered into one JSON object keyed by name, so a later
            // parameter with the same name replaces an earlier one. A JSON error is only logged,
            // and the request then goes out with no requestParams at all.
            if (query.getRequestParams() != null && !query.getRequestParams().isEmpty()) {
                JSONObject json = new JSONObject();
                for (ServerRequestParam param : query.getRequestParams()) {
                    json.put(param.getName(), param.getValue());
                }
                requestParams.add("requestParams", json.toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        try {
            // Sort options are sent as {"orderBy": <clause from DataQueryFormatter>}. As with the
            // extra parameters, a JSON error is logged and the query goes out without orderBy.
            List<SortOption> options = query.getSortOptions();
            if (options != null && !options.isEmpty()) {
                JSONObject sortOrder = new JSONObject();
                sortOrder.put("orderBy", DataQueryFormatter.formatSortClause(query));
                requestParams.add("orderBy", sortOrder.toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // do request via protocol
        String response = doSnappiiRequest(requestParams);

        // parse response
        DataSource dataSource = config.getDataSourceById(query.getDataSourceId());
        DataSourceSelectResult selectResult;
        try {
            // The parser receives the data source looked up by the query's id, plus the aggregates
            // needed to read aggregate columns. A JSON error is rethrown as ParseResponseException
            // with an empty first argument and the parser's message.
            selectResult = JsonResponseParser.parseDsResponse(dataSource, response, query.getAggregates());
        } catch (JSONException e) {
            throw new ParseResponseException("", e.getMessage(), e);
        }
        // add parent item to child datasource items
        for (DatasourceItem item : selectResult.getItems())
            item.setParentItem(parentItem);
        return selectResult;
    }

    /**
     * Sends the user's company id as ownerId only when it is non-empty, so users without a company
     * send no ownerId. The select, add, update, remove and packed requests call this.
     */
    private void addOwnerId(RequestParams requestParams) {
        String companyId = SnappiiApplication.getInstance().getUserInfo().getCompanyId();
        if (StringUtils.isNotEmpty(companyId)) {
            requestParams.add("ownerId", companyId);
        }
    }

    /**
     * Builds the info block for the user currently signed in to the application.
     */
    private JSONObject getUserInfo() {
        return getUserInfo(SnappiiApplication.getInstance().getUserInfo());
    }

    /**
     * Builds {"infoParams": [{key: value}, ...]} with one single-key object per entry, in this
     * order: user name, e-mail, member id and user type, then the location entries, then device
     * version, model and language. org.json's put drops null values, so a null user field gives an
     * empty object in the array.
     */
    public static JSONObject getUserInfo(UserLoginInfo userInfo) {
        JSONObject json = new JSONObject();
        try {
            JSONArray infoParamsArray = new JSONArray();
            JSONObject infoParam = new JSONObject();
            infoParam.put("user.userName", userInfo.getName());
            infoParamsArray.put(infoParam);

            infoParam = new JSONObject();
            infoParam.put("user.emailAddress", userInfo.getEmail());
            infoParamsArray.put(infoParam);

            infoParam = new JSONObject();
            infoParam.put("user.memberId", userInfo.getMemberId());
            infoParamsArray.put(infoParam);

            infoParam = new JSONObject();
            infoParam.put("user.userType", userInfo.getUserType());
            infoParamsArray.put(infoParam);

            // The three location entries are added only when the app has a fix: a combined
            // "lat,lng" string plus longitude and latitude on their own. For example, latitude
            // 52.5 and longitude 13.4 give "52.5,13.4".
            Location location = SnappiiApplication.getInstance().getLocation();
            if (location != null) {
                infoParam = new JSONObject();
                infoParam.put("user.location", location.getLatitude() + "," + location.getLongitude());
                infoParamsArray.put(infoParam);

                infoParam = new JSONObject();
                infoParam.put("user.location.longitude", location.getLongitude());
                infoParamsArray.put(infoParam);

                infoParam = new JSONObject();
                infoParam.put("user.location.latitude", location.getLatitude());
                infoParamsArray.put(infoParam);
            }

            infoParam = new JSONObject();
            infoParam.put("device.version", Build.VERSION.RELEASE);
            infoParamsArray.put(infoParam);

            infoParam = new JSONObject();
            infoParam.put("device.model", Build.MODEL);
            infoParamsArray.put(infoParam);

            infoParam = new JSONObject();
            infoParam.put("device.language", Locale.getDefault().getLanguage());
            infoParamsArray.put(infoParam);

            // infoParams is attached only at the very end. Any JSON error before or at this point
            // is logged, and the returned object is empty.
            json.put("infoParams", infoParamsArray);
        } catch (JSONException e) {
            Timber.e(e, "on comiple user info");
        }
        return json;
    }

    /**
     * Blocking form; returns the SyncCallResult of the processor call, errors included.
     */
    public SyncCallResult executeCommand(ApiRequest request) throws IOException {
        return executeCommand(request, null);
    }

    /**
     * The command's parameters are copied into a new RequestParams, so the fields that
     * doSnappiiRequest adds go onto this new object rather than onto the command. With a handler,
     * null is returned and the outcome goes to the handler; otherwise the blocking result is
     * returned.
     */
    private SyncCallResult executeCommand(ApiRequest request, final AsyncHandler<String> handler) throws IOException {
        final RequestParams requestParams = new RequestParams();
        requestParams.getParams().putAll(request.getParams());
        if (handler != null) {
            doSnappiiRequest(requestParams, handler);
            return null;
        }
        return doSnappiiRequest(requestParams, null);
    }
    /**
     * Requests the list of nearby categories for the given control and passes it to the handler
     *
     * @param controlId
     * @param appDbId
     */
    public void getNearbyCategories(String controlId, Integer appDbId, final AsyncHandler<List<Category>> handler) throws IOException {
        // No format parameter is sent, and the body is read as XML by
        // Category.getCategoriesFromXml.
        Timber.d("getNearbyCategories");

        doSnappiiRequest(new RequestParams()
                .command("getNearbyCategories")
                .add("controlId", controlId)
                .add("appDbId", appDbId), new BaseAsyncHandler<String>(){
            @Override
            public void onSuccess(String result) {
                try {
                    // A parse failure is passed to the caller's onError, so it never leaves the
                    // callback as an exception.
                    List<Category> resultList = Category.getCategoriesFromXml(result);
                    handler.onSuccess(resultList);
                } catch (Exception e) {
                    handler.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /** Searches nearby businesses via Google Places and passes the list to the handler
     * @param searchString text to search for
     * @param handler receives the found businesses
     */
    public void getBusinessesListFromGoogle(String searchString, AsyncHandler<List<Business>> handler) {
        // The location may be absent. The existing note below describes how that case reaches the
        // handler.
        final Location location = SnappiiApplication.getInstance().getLocation();

        try {
            // If there is no location fix, getLatitude throws and the handler gets the error.
            searchString = GoogleLocalSearch.getNearByUrl(location.getLatitude(), location.getLongitude(), searchString);
        } catch (Exception e) {
            handler.onError(e);
            return;
        }

        // searchString now holds the built nearby-search URL, not the user's text. The parser
        // turns the response body into businesses.
        doGoogleSearch(handler, searchString, new GoogleLocalSearch.SearchResultParser() {
            @Override
            public List<Business> parse(String result) throws UnsupportedEncodingException {
                return GoogleLocalSearch.getBusinessesList(result);
            }
        });
    }

    /** Searches websites via Google Web Search and passes the links to the handler
     * @param searchString text to search for
     * @param handler receives the found website links
     */
    public void getSiteFromGoogle(String searchString, AsyncHandler<List<Business>> handler) {
        String url = "";
        try {
            // The text is URL-encoded as UTF-8 before it is placed in the web-search URL, e.g.
            // "pizza place" becomes "pizza+place". A failure while encoding or building the URL is
            // only logged.
            searchString = URLEncoder.encode(searchString , Charsets.UTF_8.name());
            url = GoogleLocalSearch.getWebSearchUrl(searchString);
        } catch (Exception e) {
            Timber.e(e);
        }
        doGoogleSearch(handler, url, new GoogleLocalSearch.SearchResultParser() {
            @Override
            public List<Business> parse(String result) {
                return GoogleLocalSearch.getResultsByGoogleSearch(result);
            }
        });
    }

    /**
     * Adapts a string handler to a business-list handler. The GET body goes through the given
     * parser, and both parse failures and request errors reach the caller's handler.
     */
    private void doGoogleSearch(final AsyncHandler<List<Business>> handler, String url, final GoogleLocalSearch.SearchResultParser parser) {
        BaseAsyncHandler googleHandler = new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<Business> businessesList = parser.parse(result);
                    handler.onSuccess(businessesList);
                } catch (Exception e1) {
                    handler.onError(e1);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        };
        // A handler is passed, so doGetRequest starts the request and returns without the body. An
        // exception while starting it is only logged, and the caller's handler is then not called.
        try {
            doGetRequest(url, null, googleHandler);
        } catch (Exception error) {
            Timber.e(error);
        }
    }

    /**
     * Asks for every business of the category in one page: start 0 and pageSize Integer.MAX_VALUE.
     * No format parameter is sent, and the body is parsed as XML.
     */
    public void getNearbyList(String catId, final AsyncHandler<List<Business>> handler) throws IOException {
        final Location location = SnappiiApplication.getInstance().getLocation();
        RequestParams requestParams = new RequestParams()
                .command("getBusinesses")
                .add("controlId", catId)
                .add("appId", SnappiiApplication.getConfig().getAppId())
                .add("start", 0)
                .add("pageSize", Integer.MAX_VALUE);
        // Coordinates are sent only when the app has a location; otherwise the server gets neither
        // latitude nor longitude.
        if (location != null) {
                requestParams.add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude());
        }
        doSnappiiRequest(requestParams, new BaseAsyncHandler<String>(){
            @Override
            public void onSuccess(String result) {
                try {
                    List<Business> resultList = Business.getBusinessesFromXml(result).getBusinesses();
                    handler.onSuccess(resultList);
                } catch (Exception e) {
                    handler.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }


    /** Loads the additional info about the business and passes the updated business to the handler
     * @param business business
     * @param handler receives the business with the additional info
     */
    public void getBusinessDetailsFromGoogle(final Business business, final AsyncHandler<Business> handler) {

        // The details URL is built from the business's Google reference.
        // GoogleLocalSearch.addInfoToBusiness combines the details body with the given business,
        // and its return value is what the handler receives.
        final String url = GoogleLocalSearch.getPlaceDetailsUrl(business.getGoogleReference());

        BaseAsyncHandler googleHandler = new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Business newBusiness = GoogleLocalSearch.addInfoToBusiness(business, result);
                    handler.onSuccess(newBusiness);
                } catch (Exception e) {
                    handler.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        };

        try {
            doGetRequest(url, null, googleHandler);
        } catch (Exception error) {
            Timber.e(error);
        }
    }

    /**
     * Deals are fetched in pages starting at start, as JSON, and parsed by
     * SDealValue.getDealsFromJson before reaching the handler.
     */
    public void getNotifications(final int start, final AsyncHandler<List<SDealValue>> handler){
        Config config = SnappiiApplication.getConfig();

        RequestParams requestParams = new RequestParams()
                .command("getDeals")
                .add("appId", config.getAppId())
                .add("start", start)
                .add("format", "json")
                .add("deviceId", Utils.getDeviceId());
        UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        // The comparison is by identity with the EMPTY_USER constant, so loggedUserId is sent only
        // when the current user info is some other object.
        if (userInfo != UserLoginInfo.EMPTY_USER){
            requestParams.add("loggedUserId", userInfo.getID());
        }
        doSnappiiRequest(requestParams, new BaseAsyncHandler<String>(){
            @Override
            public void onSuccess(String result) {

                // The whole JSON body is converted into the list of deals, which is then passed to
                // the handler.
                List<SDealValue> deals = SDealValue.getDealsFromJson(result);
                handler.onSuccess(deals);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Questions come in pages starting at start. No format parameter is sent, and the body goes
     * straight to parseQuestionsResult.
     */
    public void getQuestions(int start, final AsyncHandler<CommunityQuestionsResult> handler) throws IOException {
        doSnappiiRequest(new RequestParams()
                        .command("getQuestions")
                        .add("appId", SnappiiApplication.getConfig().getAppId())
                        .add("start", start),
                new BaseAsyncHandler<String>() {
                    @Override
                    public void onSuccess(String result) {
                        CommunityQuestionsResult questionsList = JsonResponseParser.parseQuestionsResult(result);
                        handler.onSuccess(questionsList);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.onError(e);
                    }
                });
    }

    /**
     * The question text is sent with the current user id. On success, the question is rebuilt
     * locally instead of being read back from the server.
     */
    public void addQuestion(final String question, final AsyncHandler<CommunityQuestion> handler) throws IOException {
        doSnappiiRequest(new RequestParams()
                        .command("addQuestion")
                        .add("userId", SnappiiApplication.getInstance().getUserInfo().getID())
                        .add("appId", SnappiiApplication.getConfig().getAppId())
                        .add("text", question),
                new BaseAsyncHandler<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The answer is a bare XML fragment, and stripping the fixed opening and
                        // closing tags leaves the new id: <question><id>42</id></question> gives
                        // "42", which parseInt turns into 42. A body of any other shape makes
                        // parseInt throw inside this callback.
                        String id = result.replace("<question><id>", "").replace("</id></question>", "");
                        // The local copy takes the text that was sent, the current user's name,
                        // and the current local time formatted as datetime.
                        CommunityQuestion mq = new CommunityQuestion();

                        User user = new User();
                        user.setName(SnappiiApplication.getInstance().getUserInfo().getName());

                        mq.setId(Integer.parseInt(id));
                        mq.setText(question);
                        mq.setDate(DateTimeUtils.convertDateToLocalString(new Date(), "datetime"));
                        mq.setUser(user);

                        handler.onSuccess(mq);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.onError(e);
                    }
                });
    }

    /**
     * Blocking; returns the raw JSON body or throws the client exception. The command is set as
     * the cmd parameter directly, and storeType is always physical.
     */
    public String getReviews(String storeName, double lat, double lng, int start) throws SnappiiClientException {
        return doSnappiiRequest(new RequestParams()
                        .add("cmd", "getReviews")
                        .add("storeName",storeName)
                        .add("storeType", "physical")
                        .add("latitude", lat)
                        .add("longitude", lng)
                        .add("start", start)
                        .add("format", "json"));
    }

    /**
     * Blocking. rating is sent as the float given, e.g. 4.5, and the store is identified by name
     * and coordinates as in getReviews.
     */
    public String addReview(Integer userId, float rating, String review, String storeName, double latitude, double longitude) throws SnappiiClientException {
        return doSnappiiRequest(new RequestParams()
                .add("cmd", "addReview")
                .add("storeType", "physical")
                .add("userId",userId)
                .add("rating",rating)
                .add("text", review)
                .add("storeName",storeName)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("format", "json"));
    }

    /**
     * No format parameter is sent; the body is read as XML by
     * CommunityResponse.getResponsesFromXml.
     */
    public void getResponses(int questionId, final AsyncHandler<List<CommunityResponse>> handler) throws IOException {
        doSnappiiRequest(new RequestParams()
                        .command("getResponses")
                        .add("questionId", questionId),
                new BaseAsyncHandler<String>() {
                    @Override
                    public void onSuccess(String result) {
                        List<CommunityResponse> questionsList = CommunityResponse.getResponsesFromXml(result);
                        handler.onSuccess(questionsList);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.onError(e);
                    }
                });
    }

    /**
     * The response is sent for the given question with the current user id. On success, it is
     * rebuilt locally as addQuestion does.
     */
    public void addResponse(int questionId, final String response, final AsyncHandler<CommunityResponse> handler) throws IOException {
        doSnappiiRequest(new RequestParams()
                        .command("addResponse")
                        .add("userId", SnappiiApplication.getInstance().getUserInfo().getID())
                        .add("questionId",questionId)
                        .add("text", response),
                new BaseAsyncHandler<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Uses the same tag stripping as addQuestion, but the id stays a string,
                        // so no number parsing happens: <response><id>7</id></response> gives "7".
                        String id = result.replace("<response><id>","").replace("</id></response>", "");
                        CommunityResponse resp = new CommunityResponse();
                        User user = new User();
                        user.setName(SnappiiApplication.getInstance().getUserInfo().getName());

                        resp.setId(id);
                        resp.setText(response);
                        resp.setDate(DateTimeUtils.convertDateToLocalString(new Date(), "datetime"));
                        resp.setUser(user);

                        handler.onSuccess(resp);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.onError(e);
                    }
                });
    }


    /**
     * Sends the subscription state that PurchaseHelper reports at the moment the request is built.
     */
    private void checkAndAddSubscriptionFlag(RequestParams requestParams){
        requestParams.add("isSubscriber", PurchaseHelper.isSubscriptionPurchased());
    }

    /**
     * values is an array of field objects. Image entries holding a local path are turned into file
     * attachments, and the result is sent under data.data, with the current item's raw values
     * under data.currentItem when an item is given. With a handler, null is returned.
     */
    public SyncCallResult submitPdfForm(String pdfReportId, String pdfFileName, JsonArray values, DatasourceItem currentItem, AsyncHandler<String> handler) throws IOException {
        Config config = SnappiiApplication.getConfig();
        RequestParams requestParams = new RequestParams()
                .command("pdfFormSubmit")
                .add("appDbId", config.getAppDbId())
                .add("appId", config.getAppId())
                .add("format", "json")
                .add("userReportType", 0)
                .add("userId", SnappiiApplication.getInstance().getUserInfo().getId())
                .add("file", pdfFileName);
        // isSubscriber is added here, before the form data.
        checkAndAddSubscriptionFlag(requestParams);
        if (StringUtils.isNotBlank(pdfReportId)) { // add form id when available
            requestParams.add("formId", pdfReportId);
        }
        // The JsonObjects from values are added to this new array, so the edits below also change
        // the caller's array entries in place.
        JsonArray arr = new JsonArray();
        // Attachments are numbered from 0 in order of appearance, so the first local image becomes
        // AttachedFile0 and the next AttachedFile1.
        int imagePos = 0;

        for (JsonElement item : values) {
            // Each entry must be a JSON object, because getAsJsonObject throws otherwise. Entries
            // without a type pass through unchanged.
            JsonObject jsonItem = item.getAsJsonObject();
            if (jsonItem.has("type")) {
                String type = jsonItem.get("type").getAsString();
                if (type.equals("image")) {
                    String value = item.getAsJsonObject().get("value").getAsString();
                    // Images with an empty value are dropped from the submitted array altogether
                    // rather than sent blank.
                    if (StringUtils.isEmpty(value)) {
                        continue;
                    }
                    if (!value.startsWith("http")) {
                        if (value.startsWith("file:")) {
                            value = Uri.parse(value).getPath();
                        }
                        File mFile = new File(value);
                        requestParams.add("AttachedFile" + String.valueOf(imagePos), mFile);
                        // The path is replaced by the attachment's parameter name, so the field
                        // points at the uploaded part of the request.
                        item.getAsJsonObject().remove("value");
                        item.getAsJsonObject().addProperty("value","AttachedFile" + String.valueOf(imagePos));
                        imagePos++;
                    }
                }
            }
            arr.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("data", arr);
        // The item's raw values go through Gson into a JSON object with the same keys and string
        // values.
        if (currentItem != null) {
            Map<String, String> items = currentItem.getRawValues();

            Gson gson = new Gson();
            JsonElement je = gson.toJsonTree(items);

            data.add("currentItem", je);
        }
        requestParams.add("data", data);

        return doSnappiiRequest(requestParams, handler);
    }

    /**
     * Walks the values about to be written. For each field that the data source types as image,
     * audio, video or photoset, it uploads the local file and writes the resulting URL back into
     * the same entry, so the caller's map changes before dataSourceAdd or dataSourceUpdate
     * serializes it.
     */
    private void uploadImages(int dataSourceId, Map<String, String> dataSourceAddFieldValues, Config config, Integer ownerId, int resourceId)
            throws IOException {
        final DataSource dataSource = config.getDataSourceById(dataSourceId);
        // An id missing from the given config is logged and nothing is uploaded; the write that
        // follows still sends the original values.
        if (dataSource == null) {
            Timber.e("Unexpected datasource Datasource = %s", dataSourceId);
            return;
        }
        for (Entry<String, String> valueToAdd : dataSourceAddFieldValues.entrySet()) {
            String fieldId = valueToAdd.getKey();
            Timber.d(fieldId);
            DataField dataField = dataSource.getFieldById(fieldId);
            if (dataField == null) {
                Timber.e("Unexpected datasource field " + "Datasource=" + dataSource.getId() + " Field=" + fieldId);
                continue;
            }
            ContentType contentType;
            // Only these four field types trigger an upload. Any other type maps to UNKNOWN and
            // its value is left alone.
            switch (dataField.getFieldType()) {
                case "image":
                    contentType = ContentType.IMAGE;
                    break;
                case "audio":
                    contentType = ContentType.AUDIO;
                    break;
                case "video":
                    contentType = ContentType.VIDEO;
                    break;
                case "photoset":
                    contentType = ContentType.PHOTO_SET;
                    break;
                default:
                    contentType = ContentType.UNKNOWN;
                    break;
            }
            // Empty values are skipped. Non-local values come back unchanged from
            // uploadFileIfNeeded, so only local files are actually sent to storage.
            if (!ContentType.UNKNOWN.equals(contentType)) {
                String fileName = valueToAdd.getValue();
                if (StringUtils.isEmpty(fileName)) {
                    Timber.d("Uploading image value is empty");
                    continue;
                }
                String value;
                if (ContentType.PHOTO_SET.equals(contentType)) {
                    value = uploadPhotoSet(fileName, ownerId, resourceId);
                } else {
                    value = uploadFileOffline(fileName, contentType, ownerId, resourceId);
                }
                // A null result, such as for a missing file or an empty photo set, keeps the
                // original value. setValue on the entry writes through to the map itself.
                if (value != null) {
                    valueToAdd.setValue(value);
                }
            }
        }
    }

    /**
     * Stores the file under the offline subfolder without progress reporting, and turns a
     * NetworkException into an IOException so callers deal with one exception type.
     */
    private String uploadFileOffline(String fileName, ContentType contentType, Integer ownerId, int resourceId)
            throws IOException {
        try {
            return uploadFileIfNeeded(fileName, "offline", contentType, null, ownerId, resourceId);
        } catch (NetworkException e) {
            throw new IOException(e);
        }
    }

    /**
     * Parses the stored value into a photo set and uploads each photo. An empty set returns null,
     * which leaves the field's value untouched.
     */
    private String uploadPhotoSet(String fileName, Integer ownerId, int resourceId) throws IOException {
        SPhotoSetValue set = DataSourceUtils.createSPhotoSetValueForPhotoSetField(fileName);
        List<SPhotoSetValue.PhotoItem> data = set.getData();
        if (data.isEmpty()) {
            return null;
        }
        for (SPhotoSetValue.PhotoItem photoItem : data) {
            String photoUrl = photoItem.getUrl();
            String uploadedUrl = uploadFileOffline(photoUrl, ContentType.PHOTO_SET, ownerId, resourceId);
            if (uploadedUrl != null) {
                if (FileUtils.isLocalFile(photoUrl)) {
                    photoItem.setUrl(uploadedUrl);
                    // The thumbnail URL is the part before the first _orig plus _thumb.jpg, e.g.
                    // .../abc_orig.jpg gives .../abc_thumb.jpg. A URL without _orig gets
                    // _thumb.jpg appended to the whole URL.
                    String thumbnail = uploadedUrl.split("_orig")[0] + "_thumb.jpg";
                    photoItem.setThumbnail(thumbnail);
                }
            }
        }
        return new Gson().toJson(data);
    }

    /**
     * Dispatches on the query's runtime class. ownerId and resourceId only choose where uploads
     * are stored, and the given config, not the global one, supplies the field types used for
     * uploading.
     */
    public DataSourceOperationResult performQuery(DataQueryBase dataSourceQuery, Config config, Integer ownerId, int resourceId)
            throws IllegalArgumentException, SnappiiClientException, IOException {
        DataSourceOperationResult operationResult;
        // Add and update upload media first and then write the values with the uploaded URLs.
        // Remove goes straight to the server, and any other subclass is rejected with
        // IllegalArgumentException.
        if (dataSourceQuery instanceof AddDataQuery) {
            int dataSourceId = dataSourceQuery.getDataSourceId();
            AddDataQuery addDataQuery = (AddDataQuery) dataSourceQuery;
            uploadImages(dataSourceId, addDataQuery.getValues(), config, ownerId, resourceId);
            operationResult = dataSourceAdd(addDataQuery);
        } else if (dataSourceQuery instanceof RemoveDataQuery) {
            operationResult = dataSourceRemove((RemoveDataQuery) dataSourceQuery);
        } else if (dataSourceQuery instanceof UpdateDataQuery) {
            int dataSourceId = dataSourceQuery.getDataSourceId();
            UpdateDataQuery updateDataQuery = (UpdateDataQuery) dataSourceQuery;
            uploadImages(dataSourceId, updateDataQuery.getNewValues(), config, ownerId, resourceId);
            operationResult = dataSourceUpdate(updateDataQuery);
        } else {
            throw new IllegalArgumentException("Invalid type of query");
        }
        return operationResult;
    }

    /**
     * Success means the server reported at least one affected primary key. A response that fails
     * to parse, or a where clause that fails to format, marks the result unsuccessful instead of
     * throwing, but transport and server errors still throw SnappiiClientException.
     */
    public DataSourceUpdateResult dataSourceUpdate(UpdateDataQuery query) throws SnappiiClientException {
        DataSourceUpdateResult result = new DataSourceUpdateResult();
        Config config = SnappiiApplication.getConfig();
        // Built from the map after uploadImages has replaced local paths, when the call comes
        // through performQuery.
        JSONObject newValues = new JSONObject(query.getNewValues());
        try {
            RequestParams requestParams = new RequestParams()
                    .command("listOperation")
                    .add("operation", "update")
                    .add("userId", SnappiiApplication.getInstance().getUserInfo().getId())
                    .add("appDbId", config.getAppDbId())
                    .add("setClause", newValues.toString())
                    .add("datasourceId", query.getDataSourceId())
                    .add("deviceId", Utils.getDeviceId())
                    .add("info", getUserInfo())
                    .add("format", "json")
                    .add("codeVersion", CODE_VERSION);
            // The where clause is attached only when the query has where items.
            if (!query.getWhereItems().isEmpty())
                addWhereParam(requestParams, query);
            addOwnerId(requestParams);
            String response = doSnappiiRequest(requestParams);
            List<String> primaryKeys = JsonResponseParser.parseAffectedPrimaryKeys(response);
            result.setSuccess(!primaryKeys.isEmpty());
            result.setAffectedPrimaryKeys(primaryKeys);
        }
        // parse exception may occurs when server responds with ERROR
        catch (JsonParseException | JSONException e) {
            // This catch also covers a JSONException from addWhereParam, so a bad where clause
            // ends as success false rather than IllegalArgumentException as in select and remove.
            Timber.e(e);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Blocking. A body that is not the expected JSON is logged and yields a result with success
     * false rather than an exception.
     */
    public DataSourceCustomCommandResult executeCustomListOperation(CustomListOperationCommand command) throws IOException {
        DataSourceCustomCommandResult result;
        final String resultStr = SyncCallResult.getStringResult(executeCommand(command));
        try {
            result = JsonResponseParser.parseCustomDatasourceCommandResult(resultStr);
        } catch (JSONException e) {
            Timber.e(e);
            result = new DataSourceCustomCommandResult();
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Blocking. The values, already uploaded when the call comes through performQuery, are sent as
     * one setClause JSON object, and the parsed add result is returned.
     */
    public DataSourceAddResult dataSourceAdd(AddDataQuery query) throws SnappiiClientException {
        Config config = SnappiiApplication.getConfig();
        String deviceId = Utils.getDeviceId();
        RequestParams requestParams = new RequestParams()
                .command("listOperation")
                .add("operation", "add")
                .add("userId", SnappiiApplication.getInstance().getUserInfo().getId())
                .add("appDbId", config.getAppDbId())
                .add("datasourceId", query.getDataSourceId())
                .add("deviceId", deviceId)
                .add("info", getUserInfo())
                .add("format", "json")
                .add("codeVersion", CODE_VERSION);
        addOwnerId(requestParams);
        // A value that cannot be put is logged and skipped, so the row is still added without it;
        // org.json's put also drops null values.
        JSONObject keyPairs = new JSONObject();
        final Set<Entry<String, String>> entries = query.getValues().entrySet();
        for (Entry<String, String> entry : entries) {
            try {
                keyPairs.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        requestParams.add("setClause", keyPairs.toString());
        Timber.d(requestParams.toString());
        // Transport and server errors are thrown here as SnappiiClientException; only parse errors
        // below become ParseResponseException.
        String response = doSnappiiRequest(requestParams);
        Timber.d(response);

        try {
            return JsonResponseParser.parseDsAddResult(response);
        } catch (JSONException e) {
            Timber.e(e);
            throw new ParseResponseException("", e.getMessage(), e);
        }
    }

    /**
     * Blocking. Success means the server named at least one removed primary key.
     */
    public DataSourceRemoveResult dataSourceRemove(RemoveDataQuery query) throws IllegalArgumentException, SnappiiClientException {

        final String deviceId = Utils.getDeviceId();
        Config config = SnappiiApplication.getConfig();

        Timber.d("dataSourceRemove");

        SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();

        final RequestParams requestParams = new RequestParams();
        requestParams.command("listOperation");
        requestParams.add("operation", "delete");
        requestParams.add("userId", snappiiApplication.getUserInfo().getId());
        requestParams.add("appDbId", config.getAppDbId());
        requestParams.add("deviceId", deviceId);
        requestParams.add("datasourceId", query.getDataSourceId());
        requestParams.add("format", "json");
        requestParams.add("codeVersion", CODE_VERSION);
        addOwnerId(requestParams);

        try {
            // Unlike update, the where clause is always attempted. addWhereParam adds nothing when
            // no clauses are formatted, and a JSON error becomes IllegalArgumentException.
            addWhereParam(requestParams, query);
        } catch (JSONException e) {
            throw  new IllegalArgumentException("Cannot add where clause", e);
        }

        String response = doSnappiiRequest(requestParams);

        // parse response
        final DataSourceRemoveResult result = new DataSourceRemoveResult();
        // get affected ids from primary keys list
        try {
            // Only Gson's JsonParseException is turned into ParseResponseException here.
            List<String> primaryKeys = JsonResponseParser.parseAffectedPrimaryKeys(response);
            result.setSuccess(!primaryKeys.isEmpty());
            result.setAffectedPrimaryKeys(primaryKeys);
        } catch (JsonParseException e) {
            throw new ParseResponseException("", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Sends the loaded file as a multipleadd, with addType and the field mapping as
     * uploadTemplate. The request is sent only when a handler is given; with a null handler
     * nothing goes out.
     */
    public void uploadDataToDatasource(SDataUploadValue value, int datasourceId, final AsyncHandler<String> handler) {
        final String deviceId = Utils.getDeviceId();
        Config config = SnappiiApplication.getConfig();

        Timber.d("uploadDataToDatasource");

        SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();

        final RequestParams requestParams = new RequestParams();
        requestParams.command("listOperation");
        requestParams.add("operation", "multipleadd");
        requestParams.add("datasourceId", datasourceId);
        requestParams.add("appDbId", config.getAppDbId());
        requestParams.add("addType", value.getAddType());
        requestParams.add("userId", snappiiApplication.getUserInfo().getId());
        requestParams.add("deviceId", deviceId);
        requestParams.add("info", getUserInfo());
        requestParams.add("codeVersion", CODE_VERSION);

        // The file is read from the value's loaded path and sent as the file parameter.
        requestParams.add("file", new File(value.getLoadedPath()));

        // A mapping that fails as JSON is only printed, and the request then goes out without
        // uploadTemplate.
        try {
            addDataMappingParam(requestParams, value.getFieldsMapping());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            doSnappiiRequest(requestParams, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                handler.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
        }
    }

    /**
     * Copies the mapping one entry at a time into a JSON object with the same keys and values.
     */
    private void addDataMappingParam(RequestParams requestParams,
                                       HashMap<String,String> fieldsMapping) throws JSONException {
        JSONObject json = new JSONObject();
        Set<Entry<String, String>> whereEntries = fieldsMapping.entrySet();
        for (Entry<String,String> fieldClause : whereEntries) {
            json.put(fieldClause.getKey(), fieldClause.getValue());
        }
        requestParams.add("uploadTemplate", json);
    }

    /**
     * Adds "where" clause json in request parameters
     * @param requestParams
     * @param whereQuery
     * @throws JSONException
     */
    private void addWhereParam(RequestParams requestParams, DataQueryWithWhere whereQuery) throws JSONException {
        // Wraps the formatted clauses as {"where": [...]}. With zero clauses, the whereClause
        // parameter is left out entirely.
        JSONObject json = new JSONObject();
        JSONArray whereParams = whereQuery.formatWhereClauses();
        if (whereParams.length() > 0) {
            json.put("where", whereParams);
            requestParams.add("whereClause", json);
        }
    }
    // endregion DS

    public void postActions(String metaData, int appVersionCode) throws IOException {

        // Reports the given actions for the app and device. The handler ignores success and only
        // logs SnappiiApiException; other errors go to BaseAsyncHandler's default handling.
        String appId = SnappiiApplication.getConfig().getAppId();
        RequestParams params = new RequestParams()
                .command("postActions")
                .add("actions", metaData)
                .add("appId", appId)
                .add("deviceId", Utils.getDeviceId())
                .add("userId", appVersionCode);
        // In preview mode the request also carries testedAppId.
        if (SnappiiApplication.getInstance().isPreview()) {
            params.add("testedAppId", "YOUR_TESTED_APP_ID");
        }
        doSnappiiRequest(params, new BaseAsyncHandler<String>(){
            @Override
            public void onSuccess(String unused) {
                super.onSuccess(unused);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof SnappiiApiException){
                    Timber.e("postActions:" + e.getMessage());
                } else super.onError(e);
            }
        });
    }

    /**
     * @param matchingItems              items to share
     * @param shareControl               advanced control that performs sharing
     * @param reportFileName             report file name, sent only together with the e-mail
     * @param shouldSendEmail            true to send the e-mail, false to get a link to the report
     * @return
     * @throws Exception
     */
    public String sendDataItemsPDF(List<DatasourceItem> matchingItems,
                                   AdvancedControl shareControl,
                                   String reportFileName, boolean shouldSendEmail) throws Exception {
        // User tags in the configured address are replaced with the current user's values; a null
        // address first becomes an empty string.
        String email = UserLoginInfo.replaceUserTags(StringUtils.defaultString(shareControl.getEmailAddress()), SnappiiApplication.getInstance().getUserInfo());
        int emailFormat = shareControl.getEmailFormat();
        // A format of 0 falls back to the sharing-from-app format when one is present, e.g. 0 with
        // 2 present sends 2. A non-zero format is kept.
        if (emailFormat == 0 &&
                shareControl.getEmailFormatForSharingFromApp().isPresent()) {
            emailFormat = shareControl.getEmailFormatForSharingFromApp().get();
        }
        RequestParams params = new RequestParams()
                .command("sendDataItemsPDF")
                .add("appDbId", SnappiiApplication.getConfig().getAppDbId())
                .add("datasourceId", shareControl.getDataSourceId())
                .add("email", email)
                .add("emailFormat", emailFormat)
                .add("sendEmail", shouldSendEmail)
                .add("includeUserInfo", shareControl.getIncludeUserInfoToShare())
                .add("format", "json");
        // The template id is sent only when the control has one. The report file name is sent only
        // when it is non-empty and an e-mail is being sent.
        if (shareControl.hasPdfReportTemplate())
            params.add("pdfReportTemplateId", shareControl.getPdfReportTemplateId());
        if (StringUtils.isNotEmpty(reportFileName) && shouldSendEmail)
            params.add("reportFileName", reportFileName);
        // The binding text must be valid JSON; it is sent as {"sharingBindings": <parsed>}, so
        // malformed text makes the Gson parser throw out of this method.
        if (StringUtils.isNotBlank(shareControl.getSharingBinding())) {
            JsonParser parser = new JsonParser();
            JsonElement jsonArr = parser.parse(shareControl.getSharingBinding());
            JsonObject data = new JsonObject();
            data.add("sharingBindings", jsonArr);
            params.add("bindingData", data);
        }

        final UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        // userId is sent only when user info exists. subject and message are sent only when not
        // blank, and the message also has user tags replaced.
        if (userInfo != null) {
            params.add("userId", userInfo.getId());
        }

        if (StringUtils.isNotBlank(shareControl.getSubject())) params.add("subject", shareControl.getSubject());
        if (StringUtils.isNotBlank(shareControl.getMessage())) params.add("message", UserLoginInfo.replaceUserTags(shareControl.getMessage(), userInfo));

        params.add("data", getDataItems(matchingItems, shareControl.getDataSourceId()));

        String response = doSnappiiRequest(params);
        // Without an e-mail, the server answers with a link, which parseLinkResponse extracts.
        // With an e-mail, the raw body is returned.
        if (!shouldSendEmail) {
            response = JsonResponseParser.parseLinkResponse(response);
        }
        return response;
    }

    /**
     * Serializes items as {"dataItems": [{"fields": [{name, type, value}, ...]}, ...]}. It walks
     * the data source's field definitions, so only defined fields that an item actually holds are
     * sent, in the iteration order of the fields map.
     */
    private String getDataItems(List<DatasourceItem> items, int dataSourceId) throws JSONException {
        final DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        final Map<String, DataField> dataFields = dataSource.getFields();
        JSONObject root = new JSONObject();
        JSONArray json = new JSONArray();
        for (DatasourceItem item : items) {
            final Map<String, SValue> dataItemValues = item.getValues();

            JSONObject object = new JSONObject();
            JSONArray fields = new JSONArray();
            // The name sent is the DataField's id, which is also the key looked up in the item's
            // values.
            for (Entry<String, DataField> entry : dataFields.entrySet()) {
                final String fieldId = entry.getValue().getId();
                if (dataItemValues.containsKey(fieldId)) {
                    SValue value = dataItemValues.get(fieldId);
                    JSONObject sval = new JSONObject();

                    // Locations become "lat,lng", and images send their path, or an empty string
                    // when there is none. Values of any other class go as text through toString.
                    if (value instanceof SLocationValue) {
                        sval.put("name", fieldId);
                        sval.put("type", "location");
                        SLocationValue slocVal = (SLocationValue) value;
                        sval.put("value", slocVal.getLatitude() + "," + slocVal.getLongitude());
                    } else if (value instanceof SCalendarValue) {
                        sval.put("name", fieldId);
                        SCalendarValue scal = (SCalendarValue) value;
                        sval.put("type", scal.getFormat());
                        // Dates are formatted with the value's own format, and that format is sent
                        // as the type. A date without a calendar keeps its type and gets an empty
                        // value.
                        if (scal.getCalendar() != null) {
                            sval.put("value", DateTimeUtils.convertDateToLocalString(scal.getCalendar().getTime(), scal.getFormat()));
                        } else {
                            sval.put("value", "");
                        }
                    } else if (value instanceof SImageValue) {
                        sval.put("name", fieldId);
                        sval.put("type", "image");
                        String imageVal = ((SImageValue)value).getPath();
                        if (imageVal == null) {imageVal = "";}
                        sval.put("value", imageVal);
                    } else {
                        sval.put("name", fieldId);
                        sval.put("type", "text");
                        sval.put("value", value.toString());
                    }
                    fields.put(sval);
                }
            }
            object.put("fields", fields);
            json.put(object);
        }
        root.put("dataItems", json);
        return root.toString();
    }

    /**
     * Returns the input unchanged when it is empty or not a local file, and null when the local
     * path is not an existing regular file. Otherwise it returns the URL of the uploaded copy and
     * lets a NetworkException propagate.
     */
    public String uploadFileIfNeeded(String readPath, String subfolder, ContentType contentType, UploadProgressListener uploadProgressListener, Integer ownerId, int resourceId) throws NetworkException {

        if (StringUtils.isEmpty(readPath)){
            return readPath;
        }

        // A file: URI is reduced to its path before the File is built; plain local paths are used
        // as they are.
        if (!FileUtils.isLocalFile(readPath)) {
            return readPath;
        } else {
            if (readPath.startsWith("file:")) {
                Uri uri = Uri.parse(readPath);
                readPath = uri.getPath();
            }
        }
        File file = new File(readPath);

        // Directories and missing paths both fail this check.
        if (!file.isFile()) {
            Timber.e("Incorrect file path");
            return null;
        }
        // The stored copy gets a fresh guid name that keeps the original extension, e.g. photo.jpg
        // is stored as <guid>.jpg. A file with no extension gets the bare guid.
        String fileName = Utils.guid();
        String ext = FileUtils.getFileExtension(file);
        if (StringUtils.isNotBlank(ext)) {
            fileName += "." + ext;
        }
        // The resource URL is built from resourceId, ownerId, content type, subfolder and the new
        // name; a null ownerId is passed as the text "null".
        AwsWrapper awsWrapper = AwsWrapper.get();
        URL resourceUrl = awsWrapper.getResourceUrl(resourceId, String.valueOf(ownerId), contentType, subfolder, fileName);
        URL uploadedUrl = awsWrapper.uploadFile(resourceUrl, file, uploadProgressListener);
        final String awsUrl = uploadedUrl.toString();
        Timber.d("amazon image url: %s", awsUrl);
        return awsUrl;
    }


    /**
     * Two modes. Without a handler, the call blocks, returns the parsed map and wraps any failure,
     * including a parse error, in IOException. With a handler, this returns null and the map or
     * the error goes to the handler.
     */
    public Map<String, String> getLocalizableStrings(long appDbId, final AsyncHandler<Map<String, String>> handler) throws IOException {
        RequestParams requestParams = new RequestParams()
                .command("getLocalizableStrings")
                .add("appDbId", appDbId)
                .add("format", "json");
        if (handler == null) {
            SyncCallResult response = doSnappiiRequest(requestParams, null);
            try {
                return JsonResponseParser.parseLocalizationStrings(SyncCallResult.getStringResult(response));
            } catch (Exception error) {
                Timber.e(error);
                throw new IOException(error);
            }
        } else {
            doSnappiiRequest(requestParams, new AsyncHandler<String>() {
                @Override
                public void onSuccess(String value) {
                    try {
                        Map<String, String> strings = JsonResponseParser.parseLocalizationStrings(value);
                        handler.onSuccess(strings);
                    } catch (Exception error) {
                        handler.onError(error);
                    }
                }

                @Override
                public void onError(Exception error) {
                    handler.onError(error);
                }
            });
            return null;
        }
    }

    /**
     * Fetches the first 25 QR codes for the app state, app and device, and hands the parsed list
     * or any error to the handler.
     */
    public void getQRCodes(Integer appDbId, String deviceId, final AsyncHandler<List<QRCode>> handler) {
        String appState = SnappiiApplication.getConfig().getAppState();
        RequestParams params = new RequestParams()
                .command("getQRCodes")
                .add("appState", appState)
                .add("appDbId", appDbId)
                .add("deviceId", deviceId)
                .add("start", 0)
                .add("pageSize", 25);

        try {
            doSnappiiRequest(params, new AsyncHandler<String>() {
                @Override
                public void onSuccess(String value) {
                    try {
                        // The XML body is parsed with DOM, with entity reference expansion turned
                        // off.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream inputStream = new ByteArrayInputStream(value.getBytes());
                        Document document = db.parse(inputStream);

                        // Each qrCode element yields one QRCode, added in document order, and
                        // other child elements are ignored.
                        NodeList list = document.getElementsByTagName("qrCode");
                        int itemCount = list.getLength();
                        List<QRCode> qrCodes = new ArrayList<QRCode>();
                        for (int i = 0; i < itemCount; i++) {
                            Node qrCodeFromList = list.item(i);
                            QRCode qRCode = new QRCode();
                            NodeList codeNode = qrCodeFromList.getChildNodes();
                            int length = codeNode.getLength();
                            for (int j = 0; j < length; j++) {
                                Node tempNode = codeNode.item(j);
                                String nodeName = tempNode.getNodeName();
                                // A tag or content element with no text child makes getFirstChild
                                // return null, and the resulting exception is caught below and
                                // sent to the handler.
                                if ("tag".equals(nodeName)) {
                                    String tag = tempNode.getFirstChild().getNodeValue();
                                    qRCode.setTag(tag);
                                } else if ("content".equals(nodeName)) {
                                    String content =  tempNode.getFirstChild().getNodeValue();
                                    qRCode.setContent(content);
                                }
                            }
                            qrCodes.add(qRCode);
                        }
                        handler.onSuccess(qrCodes);


                    } catch (Exception error) {
                        handler.onError(error);
                    }
                }

                @Override
                public void onError(Exception error) {
                    handler.onError(error);
                }
            });
        } catch (Exception error) {
            handler.onError(error);
        }
    }

    public void getCoupon(String id, String tag, AsyncHandler<String> handler) {
        Config config = SnappiiApplication.getConfig();
        UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        // A null id is sent as an empty qrCodeId, and tag goes as redeem. Any exception while
        // starting the request reaches the handler.
        RequestParams requestParams = new RequestParams()
                .command("getCoupon")
                .add("qrCodeId", id != null ? id : "")
                .add("format", "json")
                .add("appDbId", config.getAppDbId())
                .add("deviceId", Utils.getDeviceId())
                .add("redeem", tag)
                .add("userId" , userInfo.getId());
        try {
            doSnappiiRequest(requestParams, handler);
        } catch (Exception e) {
            handler.onError(e);
        }
    }

    /**
     * Same parameters as getCoupon under the scanCoupon command.
     */
    public String  scanCoupon(String id, String tag, final AsyncHandler<String> handler) throws IOException {
        Config config = SnappiiApplication.getConfig();
        UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        RequestParams requestParams = new RequestParams()
                .command("scanCoupon")
                .add("qrCodeId", id != null ? id : "")
                .add("format", "json")
                .add("appDbId", config.getAppDbId())
                .add("deviceId", Utils.getDeviceId())
                .add("redeem", tag)
                .add("userId" , userInfo.getId());

        // Without a handler, the call blocks and returns the body string. With a handler, this
        // returns null, and start-up exceptions go to that handler.
        if (handler == null) {
            SyncCallResult response = doSnappiiRequest(requestParams, null);
            return SyncCallResult.getStringResult(response);
        } else {
            try {
                doSnappiiRequest(requestParams, handler);

            } catch (Exception e) {
                handler.onError(e);
            }
            return null;
        }
    }

    /**
     * Blocking form that throws the error result's SnappiiClientException, so callers get either
     * the valid body or an exception.
     */
    private String doSnappiiRequest(RequestParams requestParams) throws SnappiiClientException {
        SyncCallResult callResult = doSnappiiRequest(requestParams, null);
        if (callResult.hasError()) {
            throw callResult.exception;
        }
        return callResult.validResponse;
    }

    /**
     * This is the one send path for processor calls. Every request gets platform 2, codeVersion,
     * and useCompression and encodeResponse set to false.
     */
    SyncCallResult doSnappiiRequest(RequestParams requestParams, AsyncHandler<String> handler) {
        // The random UUID pairs the log line below with the PostRequest it is handed to.
        String uuid = UUID.randomUUID().toString();

        // Do some global changes
        requestParams.add("platform", 2);
        requestParams.add("codeVersion", CODE_VERSION);
        requestParams.add("useCompression", "false");
        requestParams.add("encodeResponse", "false");
        // appState from the caller is kept. Otherwise the config's state is copied, but only when
        // the config exists and its state is non-empty.
        if (requestParams.has("appState")){
            Timber.d("Appstate:" + requestParams.get("appState"));
        } else {
            Config config = SnappiiApplication.getConfig();
            if (config != null){
                String appState = config.getAppState();
                if (appState.length() > 0) {
                    requestParams.add("appState", appState);
                }
            }
        }

        // The processor URL is read from the application on each call, so a change there applies
        // to the next request.
        Timber.d("-> :" + uuid + ":" + requestParams.get("cmd"));
        String psUrl = SnappiiApplication.getInstance().getProcessorUrl();

        // With a handler, the request goes to PostRequestAsync and null is returned. Without one,
        // PostRequest.execute runs on the calling thread and its result is returned.
        PostRequest request = new PostRequest(httpClient, uuid, psUrl, requestParams);
        if (handler != null) {
            new PostRequestAsync(request, handler).execute();
            return null;
        }
        return request.execute();
    }

    /**
     * Checks OAuth for the data source and current user; parseVerifyOAuth reduces the answer to a
     * string before it reaches the handler.
     */
    public void verifyOAuth(int dataSourceId, final AsyncHandler<String> handler) {

        UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        final RequestParams requestParams = new RequestParams();
        requestParams.add("cmd", "verifyOAuth")
                .add("deviceId", Utils.getDeviceId())
                .add("dataSourceId", dataSourceId)
                .add("userId" , userInfo.getId())
                .add("format", "json");

        // Only the parsed verification string is forwarded to the handler, never the raw body.
        doSnappiiRequest(requestParams, new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                String verified = JsonResponseParser.parseVerifyOAuth(result);
                handler.onSuccess(verified);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Blocking; returns the body string of the token command.
     */
    public String getAmazonToken(GetAmazonTokenCommand command) throws IOException {
        return SyncCallResult.getStringResult(executeCommand(command));
    }

    /**
     * Posts to any URL with the given parameters and none of the fields that doSnappiiRequest
     * adds. An error result is thrown as its SnappiiClientException.
     */
    public String doPostRequest(String url, RequestParams params) throws SnappiiClientException {
        String uuid = UUID.randomUUID().toString();

        PostRequest request = new PostRequest(httpClient, uuid, url, params);

        SyncCallResult callResult = request.execute();
        if (callResult.hasError()) {
            throw callResult.exception;
        }
        return callResult.validResponse;
    }

    /**
     * Without a handler, the caller blocks until the thread-pool task finishes, and a failure or
     * interrupt surfaces as ExecutionException or InterruptedException.
     */
    private String doGetRequest(String url, RequestParams params, AsyncHandler<String> handler)
            throws ExecutionException, InterruptedException {
        GetRequest request = new GetRequest(httpClient, url, params, handler);
        if (handler == null) {
            // synchronous call: run on the thread pool executor and wait for the result
            return request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        // With a handler, the request is started through execute and null is returned; the body
        // reaches the handler.
        request.execute();
        return null;
    }

    // <pkg request>
    public DataSourcePackedRequestResult dataSourcePackedRequest(final Map<String, DataQueryBase> queryIdMap,
                                                                 final BaseAsyncHandler<DataSourcePackedRequestResult> handler) throws IOException {

        // Sends several data-source queries in one packageRequest, each under the id it has in
        // queryIdMap, and splits the answer back by id with parsePackedRequestResult.
        SnappiiApplication application = SnappiiApplication.getInstance();
        Config config = SnappiiApplication.getConfig();

        // pack request info ("query") into request parameters
        RequestParams requestParams = new RequestParams();
        requestParams.add("cmd", "packageRequest")
                .add("appDbId", config.getAppDbId())
                .add("deviceId", Utils.getDeviceId())
                .add("userId", application.getUserInfo().getId())
                .add("format", "json")
                .add("codeVersion", CODE_VERSION);
        addOwnerId(requestParams);
        try {
            // A JSON failure while packing raises IllegalArgumentException without its cause
            // attached.
            addQueriesToPackedParam(requestParams, queryIdMap);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot add query");
        }

        // do request via protocol
        if (handler != null) {
            // With a handler, this returns null, and the parsed result or any error, parse
            // failures included, goes to the handler. Errors are also logged by message, or by
            // toString when there is no message.
            doSnappiiRequest(requestParams, new BaseAsyncHandler<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        DataSourcePackedRequestResult selectResult = JsonResponseParser.parsePackedRequestResult(queryIdMap, result);
                        handler.onSuccess(selectResult);
                    } catch (Exception e) {
                        handler.onError(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e.getMessage() != null ? e.getMessage() : e.toString());
                    handler.onError(e);
                }
            });
            return null;
        } else {
            // The blocking branch wraps parse failures in IOException.
            String data = SyncCallResult.getStringResult(doSnappiiRequest(requestParams, null));
            try {
                return JsonResponseParser.parsePackedRequestResult(queryIdMap, data);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Adds every query of the map as a "listOperation" command to the "commands" request parameter
     *
     * @param requestParams
     * @param queryIdMap
     * @throws JSONException
     */
    private void addQueriesToPackedParam(final RequestParams requestParams, final Map<String, DataQueryBase> queryIdMap) throws JSONException {
        final JSONObject resultObj = new JSONObject();

        final JSONArray queriesArray = new JSONArray();
        // Each query serializes itself through toJson, and id and cmd are then put on that object,
        // replacing any it had. For example, {"q1": query} becomes {"commands": [{..., "id": "q1",
        // "cmd": "listOperation"}]}.
        for (String queryId : queryIdMap.keySet()) {
            JSONObject queryObject;
            queryObject = queryIdMap.get(queryId).toJson();
            queryObject.put("id", queryId);
            queryObject.put("cmd", "listOperation");
            queriesArray.put(queryObject);
        }

        resultObj.put("commands", queriesArray);
        requestParams.add("commands", resultObj);
    }
    // </pkg request>

    public String getReportLink(String reportId) throws Exception {
        // Blocking; the link is extracted from the JSON answer, and client errors are thrown.
        RequestParams params = new RequestParams();
        params.command("getReportLink")
            .add("reportId", reportId)
            .add("format", "json");
        String result = doSnappiiRequest(params);
        return JsonResponseParser.parseLinkResponse(result);
    }


    public void destroy() {
        // No manually cleanup required
    }

    /**
     * Copies the given parameters and sends them to an external URL. The method is chosen by
     * exact, case-sensitive name.
     */
    public String executeExternalServerRequest(String url, Map<String, String> parameters, String method) throws ExecutionException, InterruptedException {
        RequestParams params = new RequestParams();
        for (Entry<String, String> param : parameters.entrySet()) {
            params.add(param.getKey(), param.getValue());
        }
        // GET blocks until the thread-pool task returns the body. POST client errors are wrapped
        // in ExecutionException, so both branches throw the same exception type.
        if (method.equals("GET")) {
            return doGetRequest(url, params, null);
        } else if (method.equals("POST")) {
            try {
                return doPostRequest(url, params);
            } catch (SnappiiClientException e) {
                throw new ExecutionException(e);
            }
        }
        // Any method name other than GET or POST returns an empty string without sending a
        // request.
        return "";
    }

}
