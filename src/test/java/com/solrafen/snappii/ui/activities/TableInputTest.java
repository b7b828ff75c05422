/*
 * Tests of the equipment tab's table input, built on FormFaultsTest's helpers. They cover the rows
 * loaded from the data source and their total in stockCount, and adding, editing and removing a
 * row through the stock form. They also check the row form's required check, and that rows added
 * to the server or to a device data source appear when the tab is shown again. Each test starts on
 * the equipment tab after both of DataSourceManager's caches are cleared. Rows are read as the
 * TextViews under the table's first child, in order.
 */
package com.solrafen.snappii.ui.activities;

import static com.solrafen.snappii.ui.activities.FormFaultsTest.button;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.changeTab;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.click;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.form;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.shownFormId;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.type;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.view;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/** The Equipment tab's table input: its rows from the data source, its sum, the row form, refresh. */
@RunWith(RobolectricTestRunner.class)
public class TableInputTest {

    private final StandInServer server = new StandInServer();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
        // the records another test's server took in stay in the app's caches: this server has none
        DataSourceManager.getInstance().clearCache();
        DataSourceManager.getInstance().clearMemoryCache();
        // The tab is opened only after the caches are cleared, so the table's first load reads
        // this test's server.
        changeTab(screen, "equipment");
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void theTableShowsEveryFieldOfItsRecordsAndTheirSum() throws Exception {
        // Three stock records at the start, shown in this order; the total 7 in stockCount is 2 +
        // 1 + 4.
        waitFor(() -> rows().size() == 3);
        assertEquals("[Drill press | 2, Forklift | 1, Pallet jack | 4]", rows().toString());
        waitFor(() -> shown("stockCount").contains("\"7\""));
    }

    @Test
    public void aRowIsAddedThroughItsFormEditedAndRemoved() throws Exception {
        waitFor(() -> rows().size() == 3);
        // Add is looked up inside the table, so only the table's own button matches; it pushes the
        // stock row form.
        click(button(table(), "Add"));
        assertEquals("stock", shownFormId(screen));
        type(screen, "stockName", "Lathe");
        type(screen, "stockQuantity", "3");
        click(button(form(screen), "Submit"));
        waitFor(() -> "equipment".equals(shownFormId(screen)));
        // The new row is appended at index 3, and the total becomes 7 + 3 = 10.
        assertEquals("Lathe | 3", rows().get(3));
        waitFor(() -> shown("stockCount").contains("\"10\""));

        // Tapping a row opens it in the stock form; submitting the edit replaces that row, so
        // there are still 4 rows and row 3 now has quantity 5.
        click(rowView(3));
        assertEquals("stock", shownFormId(screen));
        type(screen, "stockQuantity", "5");
        click(button(form(screen), "Submit"));
        waitFor(() -> "equipment".equals(shownFormId(screen)));
        assertEquals(4, rows().size());
        assertEquals("Lathe | 5", rows().get(3));

        // A long click asks to remove the row; pressing the dialog's positive button removes it,
        // leaving the original 3.
        assertTrue(rowView(3).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows().size());
    }

    @Test
    public void aRowFormWithItsRequiredFieldEmptyIsNotTakenIn() throws Exception {
        // No wait for the rows, since only the row form's required check is tested.
        click(button(table(), "Add"));

        click(button(form(screen), "Submit"));

        assertEquals(Utils.getLocalString("requiredFieldMessage", "Please fill out the required fields"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stock form is still shown, so the empty row was not taken into the table.
        assertEquals("stock", shownFormId(screen));
    }

    @Test
    public void theTableShowsARecordAddedToItsDataSourceWhenItIsShownAgain() throws Exception {
        waitFor(() -> rows().size() == 3);
        changeTab(screen, "inspection");
        type(screen, "name", "Band saw");
        type(screen, "quantity", "6");
        form(screen).formSubmit();
        // The inspection form writes to data source 1; waiting until the record can be read back
        // ensures the table can include it when equipment is shown again.
        waitFor(() -> "6".equals(FormFaultsTest.recordField("Band saw", "Quantity")));

        changeTab(screen, "equipment");

        waitFor(() -> rows().contains("Band saw | 6"));
    }

    @Test
    public void aTableOnADeviceDataSourceShowsTheRecordsAddedToIt() throws Exception {
        Map<String, String> part = new HashMap<>();
        part.put("PartName", "Drive belt");
        part.put("Count", "12");
        // The record goes straight into data source 3 on the device, not through the server;
        // switching away and back makes the parts table load again.
        DataSourceManager.getInstance().add(3, part);
        changeTab(screen, "inspection");

        changeTab(screen, "equipment");

        waitFor(() -> rows(table("parts")).contains("Drive belt | 12"));
    }

    private STableInputView table() {
        return table("stock");
    }

    private STableInputView table(String controlId) {
        return (STableInputView) view(screen, controlId);
    }

    private View rowView(int row) {
        // The table's first child holds one view per row, in the order the rows are shown.
        return ((ViewGroup) table().getChildAt(0)).getChildAt(row);
    }

    /** The rows' texts as the table shows them. */
    private List<String> rows() {
        return rows(table());
    }

    private static List<String> rows(STableInputView table) {
        // Each row is cast to TextView, so a row of any other type fails the test.
        ViewGroup rows = (ViewGroup) table.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private String shown(String controlId) {
        // The control's described text, where values appear in quotes, as in "7".
        return AppHost.describe((View) view(screen, controlId)).toString();
    }
}
