/*
 * Loads the app definition from stubs/server/app.json, adds two local spreadsheet data sources
 * linked as parent and child, and runs SendToDatasourceTask directly against the on-device data
 * layer. setUp first nulls the static singletons the data layer keeps, then loads the extended
 * definition into the config each task uses. stored reads one field of every record in a data
 * source and sorts the results, so assertions ignore the order of storage. One test sends table
 * rows as separate records, including a row that edits a missing record, and checks both the
 * result and what was stored; the other sends a form opened from a SITES record and checks that
 * the new VISITS record carries that site's code.
 */
package com.solrafen.snappii.submit.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DataTestApp;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.LocalDataSourceHelper;
import com.solrafen.snappii.database.orm.ShadowDataSourceHelper;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A form sent to a data source on the device: the rows of its table inputs as records of their own
 * (multiple adding), and a record linked to the record the form was opened from.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToDatasourceTaskTest {
    /**
     * PARTS must already exist in app.json with a PartName field; setUp adds only SITES and
     * VISITS.
     */
    private static final int PARTS = 3;
    private static final int SITES = 40;
    private static final int VISITS = 41;

    private Config config;

    private static JsonObject dataSource(int id, String... fields) {
        // Builds a local-scope spreadsheet data source named after its number; for example, 40
        // gives guid ds-40 and name ds40. Every field is of type text, and its id and name are
        // both the given string.
        JsonObject json = JsonParser.parseString("{\"guid\": \"ds-" + id + "\", \"name\": \"ds" + id + "\", \"type\": \"spreadsheet\","
                + " \"settings\": {\"common\": {\"scope\": \"local\"}}}").getAsJsonObject();
        json.addProperty("id", id);
        JsonArray fieldList = new JsonArray();
        for (String field : fields) {
            fieldList.add(JsonParser.parseString("{\"id\": \"" + field + "\", \"name\": \"" + field + "\", \"type\": \"text\"}"));
        }
        json.add("fields", fieldList);
        return json;
    }

    private static void reset(Class<?> type) throws Exception {
        // DataSourceManager keeps its singleton in instance, and the two helpers keep theirs in
        // helper; nulling these static fields drops state left by an earlier test.
        Field f = type.getDeclaredField(type == DataSourceManager.class ? "instance" : "helper");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // The resets run before DataTestApp.load, so the load starts from cleared statics.
        reset(DataSourceManager.class);
        reset(LocalDataSourceHelper.class);
        reset(ShadowDataSourceHelper.class);
        // The path is resolved against the working directory the tests run in.
        JsonObject definition = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray dataSources = definition.getAsJsonArray("dataSources");
        dataSources.add(dataSource(SITES, "code"));
        JsonObject visits = dataSource(VISITS, "siteCode");
        // VISITS is the child of SITES: a visit's siteCode holds the code of its parent site.
        visits.add("relationships", JsonParser.parseString("[{\"parentDataSourceId\": " + SITES + ", \"childDataSourceId\": " + VISITS
                + ", \"parentIdField\": \"code\", \"childIdField\": \"siteCode\"}]"));
        dataSources.add(visits);
        // The extended definition is serialized back to JSON and becomes the config every task in
        // the test uses.
        config = DataTestApp.load(definition.toString());
    }

    private static SFormValue part(String name) {
        SFormValue row = new SFormValue();
        // Each row carries a single control, partName; stored reads it back from PARTS under the
        // field PartName.
        SValue value = new SValue("partName");
        value.setTextValue(name);
        row.addControlValue(value);
        return row;
    }

    private static List<String> stored(int dataSourceId, String field) throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        List<String> texts = new ArrayList<>();
        for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
            // getRawValues is keyed by field id, so field must match the data source's field, such
            // as PartName for PARTS.
            texts.add(item.getRawValues().get(field));
        }
        // Sorting makes the assertions independent of the order in which the data source returns
        // records.
        Collections.sort(texts);
        return texts;
    }

    private SendToDatasourceTask run(FormAction action, SFormValue form) {
        // run is called directly on the test thread, and getActionResult is read straight after it
        // returns.
        SendToDatasourceTask task = new SendToDatasourceTask(config, action, form);
        task.run();
        return task;
    }

    @Test
    public void multipleAddingSendsEachRowAndFailsWhenARowFails() throws Exception {
        FormAction action = new FormAction("submitByDatasource");
        // With multiple adding on, each row of the parts table input is sent as its own PARTS
        // record.
        action.setDataSourceId(PARTS);
        action.setMultipleAdding(true);

        // a form left without a record, as a failed add leaves it
        SFormValue form = new SFormValue("equipment");
        form.setMode(SFormValue.MODE_ADD);
        form.setDatasourceItem(null);
        STableInputValue parts = new STableInputValue("parts");
        parts.add(part("Bolt"));
        parts.add(part("Nut"));
        form.addControlValue(parts);
        // Both rows become records even though the form-level record is null.
        assertTrue(run(action, form).getActionResult().isSuccess());
        assertEquals(Arrays.asList("Bolt", "Nut"), stored(PARTS, "PartName"));

        // the first row edits a record removed meanwhile, the last one is a new record
        SFormValue gone = part("Gone");
        DatasourceItem removed = DatasourceItem.createEmpty();
        removed.setDataSourceId(PARTS);
        removed.setSnappiiPrimaryKey("-999");
        DataSourceUtils.fillDataSourceItem(config.getDataSourceById(PARTS), removed, "PartName", "Gone");
        // A row that carries a DatasourceItem is sent as an edit of that record, with primary key
        // -999, rather than as a new record.
        gone.setDatasourceItem(removed);
        form = new SFormValue("equipment");
        form.setMode(SFormValue.MODE_ADD);
        parts = new STableInputValue("parts");
        parts.add(gone);
        parts.add(part("Washer"));
        form.addControlValue(parts);
        // The Gone row fails, so the task reports failure, yet Washer is still stored beside Bolt
        // and Nut: a failing row neither stops later rows nor removes earlier records.
        assertFalse(run(action, form).getActionResult().isSuccess());
        assertEquals(Arrays.asList("Bolt", "Nut", "Washer"), stored(PARTS, "PartName"));
    }

    @Test
    public void aRecordSentFromTheParentsFormIsLinkedToThatParent() throws Exception {
        FormAction action = new FormAction("submitByDatasource");
        // Without multiple adding, the form itself becomes a single VISITS record.
        action.setDataSourceId(VISITS);
        SFormValue form = new SFormValue("siteVisit");
        DatasourceItem site = DatasourceItem.createEmpty();
        site.setDataSourceId(SITES);
        // The form's record is a SITES record whose code is NORTH-1; because VISITS names SITES as
        // its parent through code and siteCode, the new visit gets siteCode NORTH-1.
        site.setSnappiiPrimaryKey("-100");
        DataSourceUtils.fillDataSourceItem(config.getDataSourceById(SITES), site, "code", "NORTH-1");
        form.setDatasourceItem(site);

        assertTrue(run(action, form).getActionResult().isSuccess());
        assertEquals(Collections.singletonList("NORTH-1"), stored(VISITS, "siteCode"));
    }
}
