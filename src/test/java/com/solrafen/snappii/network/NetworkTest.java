/*
 * Exercises NewSnappiiRequestor and SnappiiApiClient against a StandInServer. The server is built
 * from the default definition plus one remote data source, id 2, that needs an OAuth2 sign-in.
 * setUp writes that definition to a temporary file and points AppHost at the server. Most tests
 * then call loadApp, which fetches the definition through the requestor and loads it; after that,
 * requests go to the processor URL the definition names. The tests cover filtered selects, adds,
 * uploads to the definition's storage, typed commands, how failures map to exceptions, a retried
 * download and a cancelled sign-in.
 */
package com.solrafen.snappii.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataTestApp;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.amazon.AmazonConfigurationProvider;
import com.solrafen.snappii.network.amazon.AwsWrapper;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.network.commands.SubmitFormCommand;
import com.solrafen.snappii.network.exceptions.AuthenticationTokenExpiredException;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.ParseResponseException;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.responses.SubmitFormResponse;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * Both clients against the server stand-in: the sample definition, plus a data source (2) behind
 * an OAuth sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Id of the webService data source added in setUp with oAuthMode oauth2. No token is obtained
     * for it in these tests.
     */
    private static final int OAUTH_DATA_SOURCE = 2;

    private StandInServer server;
    private final NewSnappiiRequestor requestor = NewSnappiiRequestor.getSharedInstance();

    @Before
    public void setUp() throws Exception {
        // Reads the file named by DEFAULT_DEFINITION as JSON, so a data source can be appended
        // before the server starts with it.
        JsonObject definition = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DEFINITION)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The added source has id 2, remote scope, OAuth2 mode, one text field Item and one
        // record.
        definition.getAsJsonArray("dataSources").add(JsonParser.parseString("{\"type\":\"webService\",\"guid\":\"orders\",\"id\":2,\"name\":\"Orders\",\"status\":\"active\","
                + "\"settings\":{\"common\":{\"scope\":\"remote\"},\"webServiceSettings\":{\"oAuthMode\":\"oauth2\"}},"
                + "\"fields\":[{\"id\":\"Item\",\"name\":\"Item\",\"type\":\"text\"}],\"records\":[{\"Item\":\"Bolts\"}]}"));
        // Written to a temporary file because StandInServer takes its definition as a path.
        Path file = Files.createTempFile("definition", ".json");
        Files.write(file, definition.toString().getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(file);
        server.start();
        AppHost.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The definition comes from the setting's URL; from then on its requestProcessorUrl (the
     * stand-in's, put in for ${serverUrl}) is used.
     */
    private Config loadApp() throws Exception {
        // Fetches app 101, state 0, synchronously as a string, and DataTestApp.load applies it.
        // The asserts confirm the app now uses the server's own loopback processor URL.
        String definition = SyncCallResult.getStringResult(requestor.getAppConfigExt(
                new GetAppConfigCommand.Builder().setAppDbId(101).setAppState(0).build()));
        Config config = DataTestApp.load(definition);
        assertEquals(server.getProcessorUrl(), SnappiiApplication.getInstance().getProcessorUrl());
        assertTrue(server.getProcessorUrl().startsWith("http://127.0.0.1:"));
        return config;
    }

    /**
     * Turns the where varargs into the query's condition list; with none given the list is empty,
     * as errorsTheClientsMap uses for both data sources.
     */
    private static SelectDataQuery select(int dataSourceId, WhereItem... where) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setWhereItems(Arrays.asList(where));
        return query;
    }

    /**
     * Looks fields up in data source 1 only, so these conditions fit queries on that source.
     */
    private static WhereItem where(Config config, String fieldId, AdvancedSearchCondition condition, String value, String logic) {
        DataSource dataSource = config.getDataSourceById(1);
        return new WhereItem(dataSource.getFieldById(fieldId), condition, value, logic);
    }

    /**
     * Joins each item's Name value with a trailing semicolon, so two items give "Drill
     * press;Pallet jack;".
     */
    private static String names(List<DatasourceItem> items) {
        StringBuilder names = new StringBuilder();
        for (DatasourceItem item : items) {
            names.append(item.getRawValues().get("Name")).append(';');
        }
        return names.toString();
    }

    @Test
    public void selectWithFilter() throws Exception {
        Config config = loadApp();
        // Three conditions, each carrying the logic string that joins it to the others. The
        // expected two names follow from the records in the default definition.
        List<DatasourceItem> items = requestor.dataSourceSelect(select(1,
                where(config, "Category", AdvancedSearchCondition.EQUALS, "Vehicles", "AND"),
                where(config, "Quantity", AdvancedSearchCondition.GREATER, "1", "AND"),
                where(config, "Name", AdvancedSearchCondition.CONTAINS, "drill", "OR"))).getItems();
        assertEquals("Drill press;Pallet jack;", names(items));
    }

    @Test
    public void addThenReadBack() throws Exception {
        Config config = loadApp();
        // Adds a record to data source 1 with only Name set, then selects it by that name.
        // Matching primary keys show the select found the record just added.
        DataSourceAddResult added = requestor.dataSourceAdd(AddDataQuery.create(1, Collections.singletonMap("Name", "Crane")));
        assertTrue(added.isSuccess());
        List<DatasourceItem> items = requestor.dataSourceSelect(select(1,
                where(config, "Name", AdvancedSearchCondition.EQUALS, "Crane", "AND"))).getItems();
        assertEquals("Crane;", names(items));
        assertEquals(added.getSnappiiPrimaryKey(), items.get(0).getSnappiiPrimaryKey());
    }

    @Test
    public void uploadGoesToTheDefinitionsStorage() throws Exception {
        Config config = loadApp();
        // Sets up AwsWrapper from the loaded definition's Amazon settings, the app id and the
        // device id before uploading.
        AwsWrapper.init(new AmazonConfigurationProvider(RuntimeEnvironment.getApplication(), config.getAmazonConfiguration(),
                requestor, config.getAppId(), Utils.getDeviceId()));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        // The returned URL holds 7, images (for ContentType.IMAGE) and offline as path segments
        // under the storage URL, and it keeps the .jpg extension.
        String url = requestor.uploadFileIfNeeded(photo.getPath(), "offline", ContentType.IMAGE, null, null, 7);

        assertTrue(url, url.startsWith(config.getAmazonConfiguration().getStorageUrl() + "/7/images/offline/"));
        assertTrue(url.endsWith(".jpg"));
        // Reading the returned URL back yields the same three bytes, so the content itself was
        // stored.
        assertArrayEquals(new byte[]{1, 2, 3}, IOUtils.toByteArray(new URL(url)));
    }

    private SubmitFormCommand submitForm(String formId) {
        // A form submit command aimed at the current processor URL with a fixed one-field data
        // body; the tests vary only the form id.
        return new SubmitFormCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setAppDbId(101)
                .setFormId(formId)
                .setAppState("0")
                .setUserReportType(FormSubmitTaskRecord.UserChosenReportType.DEFAULT)
                .setData("{\"name\":\"Drill press\"}")
                .build();
    }

    @Test
    public void typedCommandReadBack() throws Exception {
        loadApp();
        SubmitFormResponse response = SnappiiApiClient.getInstance().executeSync(submitForm("inspection"));
        assertEquals("Success", response.getMessage());
        assertEquals(1, response.getData().size());
        // The server keeps each submission's fields, and the first one shows data and appState as
        // sent.
        Map<String, String> kept = server.getSubmissions().get(0);
        assertEquals("{\"name\":\"Drill press\"}", kept.get("data"));
        assertEquals("0", kept.get("appState"));
    }

    @Test
    public void errorsTheClientsMap() throws Exception {
        Config config = loadApp();
        // a 4xx error body
        try {
            SnappiiApiClient.getInstance().executeSync(submitForm("no-such-form"));
            fail();
        } catch (SnappiiApiException e) {
            // An unknown form id comes back as an error body, which maps to the FORM_IS_NOT_FOUND
            // code.
            assertEquals(SnappiiApiErrorCode.FORM_IS_NOT_FOUND, e.getSnappiiApiErrorCode());
        }
        // an expired (here: never given) sign-in token
        try {
            requestor.dataSourceSelect(select(OAUTH_DATA_SOURCE));
            fail();
        } catch (AuthenticationTokenExpiredException expected) {
        }
        // a body that doesn't parse: an HTML page where JSON is read
        SubmitFormCommand toPage = submitForm("inspection");
        // Swaps the last path segment of the processor URL for /oauth/oauth_success, so a URL
        // ending in /proc becomes one ending in /oauth/oauth_success. That page is HTML, which
        // fails when read as JSON.
        toPage.setApiEndpoint(server.getProcessorUrl().replaceFirst("/[^/]*$", "/oauth/oauth_success"));
        try {
            SnappiiApiClient.getInstance().executeSync(toPage);
            fail();
        } catch (ParseResponseException expected) {
        }
        // no network
        server.stop();
        try {
            requestor.dataSourceSelect(select(1));
            fail();
        } catch (NetworkException expected) {
        }
    }

    /** A GET answered with an error status gives no answer (as if its error page were one). */
    @Test
    public void aGetAnsweredWithAnErrorGivesNoAnswer() throws Exception {
        // The processor URL with its last segment removed, giving the server's base address.
        String base = server.getProcessorUrl().replaceFirst("/[^/]*$", "");
        assertNull(requestor.executeExternalServerRequest(base + "/no-such-page.html", Collections.emptyMap(), "GET"));
    }

    /** A download that failed is tried again by the next call for its url. */
    @Test
    public void aFailedDownloadIsTriedAgain() throws Exception {
        StandInServer fonts = new StandInServer();
        // start returns the base URL. Stopping at once leaves a URL whose port refuses
        // connections, so the first download throws.
        String url = fonts.start() + "/fonts/DejaVuSans.ttf";
        fonts.stop();
        File file = File.createTempFile("font", ".ttf");
        try {
            AsyncFileDownloader.INSTANCE.download(url, file, HttpClientFactory.createHttpClient()).blockingFirst();
            fail();
        } catch (RuntimeException expected) {
        }
        // Restarted on the port taken from the same URL, so the very same URL now answers and the
        // second download must write a non-empty file.
        fonts.start(new URL(url).getPort());
        try {
            AsyncFileDownloader.INSTANCE.download(url, file, HttpClientFactory.createHttpClient()).blockingFirst();
            assertTrue(file.length() > 0);
        } finally {
            fonts.stop();
        }
    }

    /**
     * A cancelled sign-in skips its data source (completes empty) instead of failing the preload.
     */
    @Test
    public void cancelledSignInCompletesEmpty() throws Exception {
        loadApp();
        // A plain activity hosts the sign-in dialog. startOAuth subscribes on the io scheduler so
        // this thread can keep idling the main looper while it works.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestObserver<Integer> observer = OAuthHelper.startOAuth(OAUTH_DATA_SOURCE, activity).subscribeOn(Schedulers.io()).test();
        Dialog dialog = null;
        // Polls up to ten seconds, idling the main looper every 20 ms, until a dialog has been
        // shown.
        for (long until = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull("sign-in dialog", dialog);
        // Cancelling the dialog must end the observable with completion and no value or error.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(observer.awaitTerminalEvent(10, TimeUnit.SECONDS));
        observer.assertNoErrors().assertNoValues().assertComplete();
    }
}
