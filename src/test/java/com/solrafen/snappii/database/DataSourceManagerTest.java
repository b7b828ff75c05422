/*
 * Exercises DataSourceManager against four kinds of store. These are the sample's remote data
 * sources served by a StandInServer, an added device-local spreadsheet (NOTES), an added
 * geotracking source kept behind a DynamoDB endpoint on the same server (TRACK), and one source
 * that only the app knows (UNKNOWN_TO_SERVER). Before each test, setUp nulls the static
 * singletons, serves an extended copy of app.json, points the DynamoDB endpoint property at the
 * server, and installs the config through DataTestApp before the manager is first used. A listener
 * on NOTES and TRACK appends "id reason keys" lines to told for comparison. offline() cuts
 * connectivity to force reads from the offline copy.
 */
package com.solrafen.snappii.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.LocalDataSourceHelper;
import com.solrafen.snappii.database.orm.SaveFormValueHelper;
import com.solrafen.snappii.database.orm.ShadowDataSourceHelper;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.utils.AggregateFunction;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataSourceManagerTest {
    /**
     * Data source ids; EQUIPMENT is data source 1 of the sample file, and the other three are
     * added in setUp.
     */
    private static final int EQUIPMENT = 1;
    private static final int NOTES = 10;
    private static final int TRACK = 20;
    private static final int UNKNOWN_TO_SERVER = 30;

    private StandInServer server;
    private Config config;
    /**
     * Each invalidation heard for NOTES or TRACK, formatted as id, reason and keys, for example
     * "10 RECORD_ADDED [-100]"; JUnit makes a new instance per test, so the list starts empty each
     * time.
     */
    private final List<String> told = new ArrayList<>();

    /**
     * Builds a data source entry with id, guid ds-<id>, name ds<id>, type, settings.common.scope,
     * and fields read from alternating id/type arguments, each field named after its id. For
     * example, "title", "text" gives a text field named title. An odd number of field arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    private static JsonObject dataSource(int id, String type, String scope, String... fields) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("guid", "ds-" + id);
        json.addProperty("name", "ds" + id);
        json.addProperty("type", type);
        JsonObject common = new JsonObject();
        common.addProperty("scope", scope);
        JsonObject settings = new JsonObject();
        settings.add("common", common);
        json.add("settings", settings);
        JsonArray fieldList = new JsonArray();
        for (int i = 0; i < fields.length; i += 2) {
            JsonObject field = new JsonObject();
            field.addProperty("id", fields[i]);
            field.addProperty("name", fields[i]);
            field.addProperty("type", fields[i + 1]);
            fieldList.add(field);
        }
        json.add("fields", fieldList);
        return json;
    }

    /**
     * Sets a private static field to null so the class builds a new singleton on its next use. A
     * renamed field makes getDeclaredField throw NoSuchFieldException, and a non-static field
     * fails on the null target.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Statics outlive a single test in the JVM, so they are dropped first and each test gets
        // instances built against its own application.
        reset(DataSourceManager.class, "instance");
        reset(LocalDataSourceHelper.class, "helper");
        reset(ShadowDataSourceHelper.class, "helper");
        reset(SaveFormValueHelper.class, "helper");

        // The definition read from the file is extended in memory only; app.json itself stays
        // unchanged.
        JsonObject definition = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray dataSources = definition.getAsJsonArray("dataSources");
        dataSources.add(dataSource(NOTES, "spreadsheet", "local", "title", "text", "priority", "numeric"));
        // TRACK is a remote geotracking source whose points are kept in the DynamoDB table named
        // points.
        JsonObject track = dataSource(TRACK, "geotrackingDynamoDb", "remote", "deviceName", "text", "speed", "numeric");
        track.addProperty("DynamoTableName", "points");
        dataSources.add(track);
        // The server serves only what is written here, so anything added to the definition after
        // this write exists in the app's config but not on the server.
        Path served = Files.createTempFile("definition", ".json");
        Files.write(served, definition.toString().getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(served);
        // start returns the server's base URL, and the DynamoDB client is sent to its /dynamodb
        // path.
        String base = server.start();
        System.setProperty("snappii.dynamodb.endpoint", base + "/dynamodb");
        // requestProcessorUrl is set after the file is written, so only the loaded config carries
        // the server's processor address.
        definition.addProperty("requestProcessorUrl", server.getProcessorUrl());

        // Added after serving, so the server has no record of this source;
        // errorsRecordNotFoundServerRefusingAndOfflineWithoutCopy expects 404 for it.
        dataSources.add(dataSource(UNKNOWN_TO_SERVER, "spreadsheet", "remote", "name", "text"));
        // The config is installed in the application before DataSourceManager.getInstance is first
        // called below.
        config = DataTestApp.load(definition.toString());
        // Only NOTES and TRACK are listened to, so changes to EQUIPMENT or data source 3 never
        // reach told.
        DataSourceManager.getInstance().registerInvalidateListener(
                (id, reason, keys, values) -> told.add(id + " " + reason + " " + keys), NOTES, TRACK);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that no later test reaches the stopped server through a leftover endpoint.
        System.clearProperty("snappii.dynamodb.endpoint");
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the manager sees the device as offline.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Builds a condition on a configured field. The logic string joins this item to the one before
     * it, so in title CONTAINS 3 followed by priority > 4 with OR, the two are ORed.
     */
    private WhereItem where(int dataSourceId, String field, AdvancedSearchCondition condition, String value, String logic) {
        return new WhereItem(config.getDataSourceById(dataSourceId).getFieldById(field), condition, value, logic);
    }

    /**
     * Keys and values alternate; a repeated key keeps its last value, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> values(String... pairs) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Collects one field's text from each returned item in result order; an item that lacks the
     * field throws NullPointerException.
     */
    private static List<String> texts(DataSourceSelectResult result, String field) {
        List<String> texts = new ArrayList<>();
        for (DatasourceItem item : result.getItems()) {
            texts.add(item.getValues().get(field).getTextValue());
        }
        return texts;
    }

    @Test
    public void recordsOnTheDeviceAreAddedSelectedWithFilterAndPagingUpdatedAndRemoved() throws Exception {
        DataSourceManager manager = DataSourceManager.getInstance();
        List<String> keys = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // Five notes with priorities 1 to 5, with each returned key kept for later update and
            // removal.
            keys.add(manager.add(NOTES, values("title", "note " + i, "priority", String.valueOf(i))).getSnappiiPrimaryKey());
        }
        // Device-local keys count down from -100: the first add gets -100 and the fifth gets -104.
        assertEquals("-100", keys.get(0));
        assertEquals("-104", keys.get(4));

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(NOTES);
        // priority >= 2 AND (title contains "3" OR priority > 4), sorted by priority descending
        query.setWhereItems(new ArrayList<>(Arrays.asList(
                where(NOTES, "priority", AdvancedSearchCondition.GREATER_OR_EQUAL, "2", "AND"),
                SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"),
                where(NOTES, "title", AdvancedSearchCondition.CONTAINS, "3", "AND"),
                where(NOTES, "priority", AdvancedSearchCondition.GREATER, "4", "OR"),
                SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"))));
        Map<String, String> sort = new LinkedHashMap<>();
        sort.put("priority", "DESC");
        query.setSortOptions(sort);
        // start counts pages, not rows, so with one row per page, start 1 is the second match.
        query.setPageSize(1);
        query.setStart(1);
        DataSourceSelectResult page = manager.selectSync(query);
        // The matches are note 5 (priority 5 > 4) and note 3 (its title contains 3). Sorted
        // descending that gives note 5 then note 3, so page 1 holds note 3 and the total is 2.
        assertEquals(2, page.getTotal());
        assertEquals(Collections.singletonList("note 3"), texts(page, "title"));
        // The total count is 2, the filtered total, not the five stored rows.
        assertEquals(2, manager.getDatasourceTotalCount(NOTES));

        // Retitling note 3 removes the contains-3 match and removing note 5 removes the priority >
        // 4 match, so the same filter then matches nothing.
        assertTrue(manager.update(NOTES, keys.get(2), values("title", "changed")).isSuccess());
        assertTrue(manager.remove(NOTES, keys.get(4)).isSuccess());
        query.setStart(0);
        query.setPageSize(10);
        assertEquals(Collections.emptyList(), texts(manager.selectSync(query), "title"));
        query.setWhereItems(new ArrayList<WhereItem>());
        // With no conditions, all four remaining rows come back by priority descending: 4, 3
        // (retitled), 2 and 1.
        assertEquals(Arrays.asList("note 4", "changed", "note 2", "note 1"), texts(manager.selectSync(query), "title"));
        // The listener heard each add, the update and the removal in call order, each with its
        // key.
        assertEquals(Arrays.asList(
                "10 RECORD_ADDED [-100]", "10 RECORD_ADDED [-101]", "10 RECORD_ADDED [-102]", "10 RECORD_ADDED [-103]",
                "10 RECORD_ADDED [-104]", "10 RECORD_UPDATED [-102]", "10 RECORD_DELETED [-104]"), told);
    }

    @Test
    public void remoteRecordsAreReadFromTheServerAndOfflineFromTheCopyWithRowsAddedOffline() throws Exception {
        DataSourceManager manager = DataSourceManager.getInstance();
        // Category = "Vehicles" OR (Price < 500 AND Quantity > 1): all three; by name, second page of two
        SelectDataQuery page = new SelectDataQuery();
        page.setDataSourceId(EQUIPMENT);
        page.setWhereItems(new ArrayList<>(Arrays.asList(
                where(EQUIPMENT, "Category", AdvancedSearchCondition.EQUALS, "Vehicles", "AND"),
                SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "OR"),
                where(EQUIPMENT, "Price", AdvancedSearchCondition.LESS, "500", "AND"),
                where(EQUIPMENT, "Quantity", AdvancedSearchCondition.GREATER, "1", "AND"),
                SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"))));
        page.setSortOptions(Collections.singletonMap("Name", "ASC"));
        page.setPageSize(2);
        // With two rows per page, start 1 is the second page; that holds only the third match by
        // name, Pallet jack, while the total still counts all three.
        page.setStart(1);
        DataSourceSelectResult second = manager.selectSync(page);
        assertEquals(Collections.singletonList("Pallet jack"), texts(second, "Name"));
        assertEquals(3, second.getTotal());

        SelectDataQuery sum = new SelectDataQuery();
        sum.setDataSourceId(EQUIPMENT);
        sum.setAggregateFunction(AggregateFunction.fromString("SUM(<Quantity>)"));
        // An aggregate query returns one item that holds the result as text in its raw values
        // under DataSourceUtils.AGGREGATE.
        assertEquals("7", manager.selectSync(sum).getItems().get(0).getRawValues().get(DataSourceUtils.AGGREGATE));

        // by primary key: "( snappiiPrimaryKey = k )"
        assertTrue(manager.update(EQUIPMENT, "2", values("Quantity", "5")).isSuccess());
        assertTrue(manager.remove(EQUIPMENT, "1").isSuccess());
        // A second removal of the same key fails because the record is already gone.
        assertFalse(manager.remove(EQUIPMENT, "1").isSuccess());
        // Setting record 2's quantity to 5 and removing record 1 moves the sum from 7 to 9, read
        // again from the server.
        assertEquals("9", manager.selectSync(sum).getItems().get(0).getRawValues().get(DataSourceUtils.AGGREGATE));

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(EQUIPMENT);
        query.setWhereItems(new ArrayList<>(Collections.singletonList(
                where(EQUIPMENT, "Category", AdvancedSearchCondition.EQUALS, "Vehicles", "AND"))));
        query.setSortOptions(Collections.singletonMap("Name", "ASC"));
        DataSourceSelectResult online = manager.selectSync(query);
        // Online, the vehicle rows come from the server, sorted by name.
        assertEquals(Arrays.asList("Forklift", "Pallet jack"), texts(online, "Name"));

        offline();
        DataSourceAddResult added = manager.add(EQUIPMENT, values("Name", "Crane", "Category", "Vehicles"));
        // Offline, the add goes to the copy and gets a device-local key, -100, just as the first
        // NOTES row does.
        assertEquals("-100", added.getSnappiiPrimaryKey());
        DataSourceSelectResult fromCopy = manager.selectSync(query);
        // The offline read answers from the copy, which holds the vehicles already known plus the
        // row added offline; sorting by name puts Crane first.
        assertEquals(Arrays.asList("Crane", "Forklift", "Pallet jack"), texts(fromCopy, "Name"));
        assertEquals(3, fromCopy.getTotal());
    }

    @Test
    public void geotrackingPointsLiveInDynamoDb() throws Exception {
        DataSourceManager manager = DataSourceManager.getInstance();
        // The first point's key is kept for the update and removal below.
        String first = manager.add(TRACK, values("deviceName", "van", "speed", "40")).getSnappiiPrimaryKey();
        manager.add(TRACK, values("deviceName", "truck", "speed", "70"));
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(TRACK);
        query.setWhereItems(new ArrayList<>(Collections.singletonList(
                where(TRACK, "speed", AdvancedSearchCondition.GREATER, "50", "AND"))));
        // Only truck at 70 exceeds 50; van at 40 does not.
        assertEquals(Collections.singletonList("truck"), texts(manager.selectSync(query), "deviceName"));

        assertTrue(manager.update(TRACK, first, values("speed", "90")).isSuccess());
        // After van goes to 90 both match; the names are sorted because the check must not depend
        // on the order the store returns.
        assertEquals(Arrays.asList("truck", "van"), sorted(texts(manager.selectSync(query), "deviceName")));
        assertTrue(manager.remove(TRACK, first).isSuccess());
        assertFalse("already gone", manager.remove(TRACK, first).isSuccess());
    }

    /**
     * Returns a sorted copy and leaves the given list as it was.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void errorsRecordNotFoundServerRefusingAndOfflineWithoutCopy() throws Exception {
        DataSourceManager manager = DataSourceManager.getInstance();
        // No NOTES row has key -999, so both the update and the remove fail.
        assertFalse(manager.update(NOTES, "-999", values("title", "x")).isSuccess());
        assertFalse(manager.remove(NOTES, "-999").isSuccess());
        assertTrue("nobody is told of a change that did not happen", told.isEmpty());

        SelectDataQuery unknown = new SelectDataQuery();
        unknown.setDataSourceId(UNKNOWN_TO_SERVER);
        try {
            // The source is in the app's config but not in the served definition, and the server's
            // 404 surfaces as SnappiiApiException.
            manager.selectSync(unknown);
            fail();
        } catch (SnappiiApiException e) {
            assertEquals(404, e.getStatus());
        }

        offline();
        SelectDataQuery equipment = new SelectDataQuery();
        equipment.setDataSourceId(EQUIPMENT);
        try {
            // Offline, with no earlier read of EQUIPMENT in this test, there is no copy to fall
            // back on, and the select throws IOException instead of returning nothing.
            manager.selectSync(equipment);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("no offline copy"));
        }
    }

    @Test
    public void aListenerForEveryDataSourceIsUnregisteredFromEveryOne() throws Exception {
        List<Integer> heard = new ArrayList<>();
        DataSourceInvalidateListener listener = (id, reason, keys, values) -> heard.add(id);
        DataSourceManager manager = DataSourceManager.getInstance();
        // Registered with no ids, the listener hears every data source; unregistering removes it
        // from all of them, so neither NOTES nor data source 3 reaches it.
        manager.registerInvalidateListener(listener);
        manager.unregisterInvalidateListener(listener);
        manager.add(NOTES, values("title", "after"));
        manager.add(3, values("PartName", "bolt"));
        assertEquals(Collections.emptyList(), heard);
    }

    @Test
    public void aKeyWithAQuoteIsFoundInTheOfflineCopyAndTheSavedForms() throws Exception {
        // Works directly on the offline copy with a key that contains an apostrophe; each
        // operation must find the row by that exact key.
        ShadowDataSourceHelper copy = ShadowDataSourceHelper.getHelper(RuntimeEnvironment.getApplication());
        copy.add(EQUIPMENT, "O'Brien", 0, values("Name", "Crane"));
        assertEquals("Hoist", copy.update(EQUIPMENT, 0, "O'Brien", values("Name", "Hoist")).getDataMap().get("Name"));
        copy.updateOrCreate(EQUIPMENT, 0, "O'Brien", values("Name", "Lift"));
        // updateOrCreate on an existing key updates that row, so one row remains.
        assertEquals(1, copy.select(EQUIPMENT).size());
        copy.remove(EQUIPMENT, Collections.singletonList("O'Brien"));
        assertEquals(0, copy.select(EQUIPMENT).size());
        // The saved-forms store, looked up by form id and the same key, returns null.
        assertNull(SaveFormValueHelper.getHelper(RuntimeEnvironment.getApplication()).selectOne("inspection", "O'Brien"));
    }

    @Test
    public void itemsWithoutAStoredKeyThatAreEqualHashAlike() {
        // HashSet lookup must agree with equals: an item that differs only by Name and an
        // untouched copy are each found exactly when equals says so, which holds only if equal
        // items hash alike.
        Set<DatasourceItem> items = new HashSet<>();
        DatasourceItem first = DatasourceItem.createEmpty();
        first.setDataSourceId(EQUIPMENT);
        DataSourceUtils.fillDataSourceItem(config.getDataSourceById(EQUIPMENT), first, "snappii_primary_key", "7");
        // The copy is taken after the key is set and before the two names diverge.
        DatasourceItem second = first.copy();
        DataSourceUtils.fillDataSourceItem(config.getDataSourceById(EQUIPMENT), first, "Name", "Crane");
        DataSourceUtils.fillDataSourceItem(config.getDataSourceById(EQUIPMENT), second, "Name", "Hoist");
        items.add(first);
        assertEquals(first.equals(second), items.contains(second));
        assertEquals(first.equals(first.copy()), items.contains(first.copy()));
    }
}
