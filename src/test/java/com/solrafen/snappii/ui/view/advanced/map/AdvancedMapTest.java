/*
 * Opens the equipment map through AdvancedListTest's launch and helpers, and checks which records
 * of data source 1 would become pins. The map itself can't be drawn here. The test therefore
 * queries data source 1 with its own DataSourceAdapter, with the map view as listener, and reads
 * map.getLocations for the records that carry a location. It also checks the toast the screen
 * shows when the map is unavailable.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.activities.DataSourceAdapter;
import com.solrafen.snappii.ui.view.advanced.AdvancedListTest;
import com.solrafen.snappii.values.SLocationValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The equipment map of the "records" tab. Google's map needs Play services, which don't run here:
 * the screen opens, and its records are followed into the points of their pins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedMapTest {
    private final AdvancedListTest host = new AdvancedListTest();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @After
    public void stop() {
        host.stopServer();
    }

    @Test
    public void theMapTurnsTheRecordsWithALocationIntoPins() throws Exception {
        AdvancedListTest.find(host.screen.getWindow().getDecorView(), Button.class, "Equipment map").performClick();
        ShadowLooper.idleMainLooper();
        List<AdvancedMapView> maps = new ArrayList<>();
        AdvancedListTest.collect(host.screen.getWindow().getDecorView(), AdvancedMapView.class, maps);
        // Exactly one map view must be in the window after the button is pressed.
        assertEquals(1, maps.size());
        AdvancedMapView map = maps.get(0);

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(1);
        DataSourceAdapter adapter = new DataSourceAdapter(query);
        // The map view is this adapter's listener, so the query's results reach it before
        // getLocations reads them.
        adapter.setListener(map);
        adapter.doQuery();
        // All three records must load before their locations are read.
        AdvancedListTest.waitFor(() -> adapter.getCurrentCount() == 3, map);

        List<String> points = new ArrayList<>();
        for (DatasourceItem item : map.getLocations(adapter)) {
            SLocationValue location = (SLocationValue) item.getValues().get("Location");
            // A record with no Location, or an empty one, gives no pin; two of the three records
            // have one.
            if (location != null && !location.isEmpty()) {
                points.add(location.getLatitude() + "," + location.getLongitude());
            }
        }
        assertEquals(2, points.size());
        // Latitude and longitude are joined by a comma, the same way the expected point is
        // written.
        assertTrue(points.contains("40.7128,-74.006"));
        // without Google's map the pins can't be drawn, and the screen says so
        assertEquals("map is unavailable", ShadowToast.getTextOfLatestToast());
    }
}
