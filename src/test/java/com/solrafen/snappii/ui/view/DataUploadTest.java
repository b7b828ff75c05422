/*
 * Runs the whole app against a StandInServer. launch starts the server, points AppHost at it,
 * launches the app and switches to the inputs tab, and stop closes both. Each test taps the
 * importEquipment control, which starts a content picker for a result, then answers that picker
 * through the screen's shadow. Outcomes are read from toasts and from data source 1, which holds
 * three records before any upload.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.listeners.TabChanger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * The Inputs tab's data upload button, tapped in the running app: the file picked is uploaded into
 * the stand-in's data source 1.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUploadTest {

    /**
     * A new server for every test, since JUnit builds a new instance for each test method.
     */
    private final StandInServer server = new StandInServer();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
        new TabChanger().changeTab("inputs", (AppCompatActivity) screen);
        // Drains the main looper so the tab change has built its views before the tests search the
        // window.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void aPickedCsvFileIsAddedToTheDataSource() throws Exception {
        ShadowActivity.IntentForResult picker = tapUpload();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File csv = new File(screen.getCacheDir(), "stock.csv");
        // A header row plus two records. The second name is quoted because it contains a comma,
        // and it must arrive as the single value "Ladder, 3 m".
        Files.write(csv.toPath(), "Item,Category,Quantity\nWelder,Tools,3\n\"Ladder, 3 m\",Access,5\n".getBytes(StandardCharsets.UTF_8));
        // Answers the picker with OK and a file URI pointing at the CSV in the cache folder.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));

        // Polls for the success toast. Each round drains the main looper and sleeps 50 ms, and
        // after 20 s the test fails with the latest toast in its message.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!"The records are uploaded.".equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no answer; toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<DatasourceItem> items = records();
        // The three records that were there before, plus the two CSV rows, make five.
        assertEquals(5, items.size());
        Map<String, String> welder = find(items, "Welder");
        assertEquals("Tools", welder.get("Category"));
        assertEquals("3", welder.get("Quantity"));
        // The quoted name arrives whole, comma included.
        assertEquals("5", find(items, "Ladder, 3 m").get("Quantity"));
    }

    @Test
    public void aCancelledPickUploadsNothing() throws Exception {
        ShadowActivity.IntentForResult picker = tapUpload();
        // A cancelled pick has no data. The looper is drained on both sides of a short sleep so
        // that any toast the app posts would already have been shown.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertNull(ShadowToast.getLatestToast());
        // Still the three records the data source held at launch.
        assertEquals(3, records().size());
    }

    /**
     * Finds the upload control by its control id in the view tree, clicks it, drains the looper
     * and returns the picker started for a result.
     */
    private ShadowActivity.IntentForResult tapUpload() {
        ((View) find(screen.getWindow().getDecorView(), "importEquipment")).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static List<DatasourceItem> records() throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(1);
        // Bypasses the cache so the count isn't an earlier cached result.
        query.setAllowSelectFromCache(false);
        return DataSourceManager.getInstance().selectSync(query).getItems();
    }

    /**
     * Returns the raw values of the first record whose Name equals the given name, and fails the
     * test if no record matches.
     */
    private static Map<String, String> find(List<DatasourceItem> items, String name) {
        for (DatasourceItem item : items) {
            if (name.equals(item.getRawValues().get("Name"))) {
                return item.getRawValues();
            }
        }
        throw new AssertionError("No record " + name);
    }

    /**
     * A depth-first search of the view tree for the first SView with the given control id. It
     * returns null when nothing matches.
     */
    private static SView<?> find(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView<?>) view).getControlId())) {
            return (SView<?>) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SView<?> found = find(group.getChildAt(i), controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
