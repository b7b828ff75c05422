/*
 * Runs the app under Robolectric against a StandInServer, switches to the records tab before each
 * test, and works on data source 1 through the generated list and form screens. Each test acts on
 * the views as a user would. It then reads the server's records past the app's cache through
 * records to check what was stored. Teardown closes the app, stops the server, clears the endpoint
 * property and empties FileProvider's cached roots, so each test's context builds its own. The
 * location test posts updates on EventBus and checks that only updates sent while tracking become
 * records of data source 10.
 */
package com.solrafen.snappii.ui.view.advanced;

import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.collect;
import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.find;
import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.row;
import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.rows;
import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SLabelView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/** Work on the records of the sample's "records" tab, in the running app against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsWorkTest {

    /**
     * Started per test in launch; its base URL reaches the app both as a system property and
     * through AppHost.
     */
    final StandInServer server = new StandInServer();
    Activity screen;

    @Before
    public void launch() throws Exception {
        String base = server.start();
        // Set before AppHost.launch so the endpoint is already in place when the app starts.
        System.setProperty("snappii.dynamodb.endpoint", base + "/dynamodb");
        AppHost.pointAt(server);
        screen = AppHost.launch();
        // Each test starts on the records tab; idling the main looper lets the tab switch finish.
        new TabChanger().changeTab("records", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.close();
        server.stop();
        System.clearProperty("snappii.dynamodb.endpoint");
        // FileProvider keeps the roots of the first context it served (the share's) for the run
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is made accessible and read with a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void anEditedRecordKeepsTheFieldsNotChanged() throws Exception {
        Map<String, String> welder = new HashMap<>(); // as Add keeps it with no dates given
        for (String field : Arrays.asList("Purchased", "ServiceStart", "ServiceEnd", "Location")) {
            welder.put(field, "");
        }
        welder.put("Name", "Welder");
        welder.put("Category", "Tools");
        welder.put("Quantity", "3");
        welder.put("Price", "899.00");
        welder.put("InService", "false");
        // Added straight to data source 1, so the list shows it fourth, at index 3, which the
        // second edit uses.
        DataSourceManager.getInstance().add(1, welder);

        // The first edit changes Forklift's quantity at index 1; going back returns to the tab
        // before the list is opened again.
        edit(1, "Forklift", "Quantity", "7");
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Renaming the welder tests the same rule on a record whose empty fields must stay empty,
        // neither filled nor dropped.
        edit(3, "Welder", "Name", "Welder MIG");
    }

    /** Edits one field of the listed record and compares every field of the stand-in's record. */
    void edit(int index, String name, String field, String text) throws Exception {
        // Snapshot of the server's record taken before the form opens; the final assertion
        // requires the record to differ only in the edited field.
        Map<String, String> before = records(1).get(index);
        SAdvancedListView list = open("Equipment list");
        waitFor(() -> rows(list).size() == 4, list);
        // The search is limited to this row's view group, so the Edit of this row, not another, is
        // clicked.
        find((ViewGroup) row(list, index), Button.class, "Edit").performClick();
        ShadowLooper.idleMainLooper();
        View form = screen.getWindow().getDecorView();
        // Checks that the form opened for the expected record before anything is typed.
        assertEquals(name, input(form, "Name").getText().toString());

        input(form, field).setText(text);
        find(form, Button.class, "Submit").performClick();
        // The save is confirmed on the server's record rather than on the screen, and only after
        // that is the whole record compared.
        waitFor(() -> text.equals(records(1).get(index).get(field)), form);
        before.put(field, text);
        // Whole-map equality: any field added, dropped or rewritten by the save fails here, for
        // example an empty Purchased coming back filled.
        assertEquals(before, records(1).get(index));
    }

    @Test
    public void unitsInStockFollowsAnAddedRecord() throws Exception {
        SLabelView units = find(screen.getWindow().getDecorView(), SLabelView.class, "");
        // The label starts at 7; after the added record's quantity of 9 it must read 7 + 9 = 16.
        waitFor(() -> units.getValue() != null && "7".equals(units.getValue().getTextValue()), units);
        SAdvancedListView list = open("Equipment list");
        waitFor(() -> rows(list).size() == 3, list);
        find(list, Button.class, "Add").performClick();
        ShadowLooper.idleMainLooper();
        View form = screen.getWindow().getDecorView();
        input(form, "Name").setText("Ladder");
        input(form, "Quantity").setText("9");
        find(form, Button.class, "Submit").performClick();
        // Four records on the server confirm the save before the test goes back to the tab.
        waitFor(() -> records(1).size() == 4, form);
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Looked up again after going back instead of reusing units, then awaited until it reads
        // 16.
        SLabelView shown = find(screen.getWindow().getDecorView(), SLabelView.class, "");
        waitFor(() -> shown.getValue() != null && "16".equals(shown.getValue().getTextValue()), shown);
    }

    @Test
    public void unitsInStockFollowsARecordAddedWhileAnotherTabWasShown() throws Exception {
        SLabelView units = find(screen.getWindow().getDecorView(), SLabelView.class, "");
        waitFor(() -> units.getValue() != null && "7".equals(units.getValue().getTextValue()), units);
        // The record is added while the content tab is shown, so the label must recount when
        // records is shown again, not only through a live update.
        new TabChanger().changeTab("content", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        // A record holding only Quantity 9 is enough to move the total from 7 to 16.
        DataSourceManager.getInstance().add(1, Collections.singletonMap("Quantity", "9"));
        new TabChanger().changeTab("records", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();

        SLabelView shown = find(screen.getWindow().getDecorView(), SLabelView.class, "");
        waitFor(() -> shown.getValue() != null && "16".equals(shown.getValue().getTextValue()), shown);
    }

    @Test
    public void theSelectedRowsAreShared() throws Exception {
        SAdvancedListView list = open("Equipment list");
        waitFor(() -> rows(list).size() == 3, list);
        // The first Share press brings up the row checkboxes; the second, after rows 0 and 2 are
        // checked, shares those two.
        find(list, Button.class, "Share").performClick();
        find((ViewGroup) row(list, 0), CheckBox.class, "").performClick();
        find((ViewGroup) row(list, 2), CheckBox.class, "").performClick();
        find(list, Button.class, "Share").performClick();
        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, list);

        // the e-mail gets the PDF of the two records that the stand-in made (sendDataItemsPDF)
        Intent mail = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // ISO-8859-1 maps each byte to one char, so the PDF can be searched as text whatever its
        // bytes are.
        String pdf = new String(Files.readAllBytes(new File(screen.getFilesDir(), "shared/Equipment.pdf").toPath()), StandardCharsets.ISO_8859_1);
        // Rows 0 and 2 were checked, so Forklift, at row 1, must be absent.
        assertTrue(pdf.contains("Name: Drill press") && pdf.contains("Name: Pallet jack") && !pdf.contains("Name: Forklift"));
    }

    @Test
    public void locationUpdatesWhileTrackingBecomeRecordsOfTheTrackingDataSource() throws Exception {
        // no Play services here: live locations never answer the settings check, so the app takes its
        // location as set, and the test posts the updates as the live strategy does
        SnappiiApplication.getInstance().getAppModule().getLocationProvider().setUseCurrentLocation(false);
        new TabChanger().changeTab("content", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        View tab = screen.getWindow().getDecorView();
        find(tab, Button.class, "Track my route").performClick();
        ShadowLooper.idleMainLooper();
        // A disabled Track button shows that tracking has started.
        assertFalse("tracking runs", find(tab, Button.class, "Track my route").isEnabled());

        // Fix times 60 000 ms apart come back as Time values one minute apart, and Position is
        // written as latitude,longitude.
        EventBus.getDefault().post(new BusMessages.UpdateLocation(location(40.71, -74.0, 1_700_000_000_000L), null));
        EventBus.getDefault().post(new BusMessages.UpdateLocation(location(40.72, -74.01, 1_700_000_060_000L), null));
        // Tracking points are stored in data source 10, so two updates give two records.
        waitFor(() -> records(10).size() == 2, tab);
        List<String> points = new ArrayList<>();
        for (Map<String, String> point : records(10)) {
            points.add(point.get("Position") + " " + point.get("Time"));
        }
        // Sorted so the comparison does not depend on the order the server returns.
        Collections.sort(points);
        assertEquals(Arrays.asList("40.71,-74.0 2023-11-14T22:13:20.000", "40.72,-74.01 2023-11-14T22:14:20.000"), points);
        Thread.sleep(500); // the form's buttons take no second click sooner
        find(tab, Button.class, "Stop tracking").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("tracking ended", find(tab, Button.class, "Track my route").isEnabled());
        // An update sent after stopping must not be stored; the sleep gives it time to arrive
        // before the count is checked again.
        EventBus.getDefault().post(new BusMessages.UpdateLocation(location(40.73, -74.02, 1_700_000_120_000L), null));
        Thread.sleep(300);
        assertEquals(2, records(10).size());
    }

    // helpers

    static Location location(double latitude, double longitude, long time) {
        // Builds a fix under the GPS provider name with only latitude, longitude and time set.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /**
     * Clicks the button with this title on the current screen, runs the looper, then returns the
     * advanced list view found in the window.
     */
    SAdvancedListView open(String buttonTitle) {
        find(screen.getWindow().getDecorView(), Button.class, buttonTitle).performClick();
        ShadowLooper.idleMainLooper();
        return find(screen.getWindow().getDecorView(), SAdvancedListView.class, "");
    }

    /** The text input of the generated form for this field. */
    static EditText input(View form, String fieldId) {
        List<View> views = new ArrayList<>();
        collect(form, View.class, views);
        for (View view : views) {
            // Generated inputs have control ids ending in -<field>-input; only a shown one counts,
            // so a hidden view with the same id is skipped.
            if (view instanceof SView && ((SView<?>) view).getControlId().endsWith("-" + fieldId + "-input") && view.isShown()) {
                return find(view, EditText.class, "");
            }
        }
        // Fails with a description of the form, so a missing field shows what the screen held.
        throw new AssertionError("No input " + fieldId + " on " + AppHost.describe(form));
    }

    /** The stand-in's records of the data source, as the app selects them past its cache. */
    static List<Map<String, String>> records(int dataSourceId) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        // With the cache off, the query reads the server's current records rather than those the
        // app already holds.
        query.setAllowSelectFromCache(false);
        List<Map<String, String>> records = new ArrayList<>();
        try {
            for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
                // Copied into a new HashMap so callers such as edit can put into it without
                // touching the item.
                records.add(new HashMap<>(item.getRawValues()));
            }
        } catch (Exception e) {
            // Any failure of the synchronous select fails the test directly.
            throw new AssertionError(e);
        }
        return records;
    }
}
