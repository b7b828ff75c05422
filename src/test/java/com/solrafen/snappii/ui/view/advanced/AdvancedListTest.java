/*
 * Opens the data-source screens of the "records" tab through their buttons against a
 * StandInServer. The tests cover lists, search, a gallery, table selection, favorites, reports, a
 * calculated field, a chart and failed loads. Before each test, launch starts the server, points
 * AppHost at it, launches the app and switches tabs. Afterwards, stopServer closes both and resets
 * RxJavaPlugins, so error and scheduler handlers installed by one test do not reach the next.
 * Loading is asynchronous, so assertions poll with waitFor, and views are located by walking the
 * decor view tree with collect and find.
 */
package com.solrafen.snappii.ui.view.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.asynctask.ReportDownloader;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SChartView;
import com.solrafen.snappii.ui.view.SLabelView;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.values.STableSelectionValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** The data-source screens of the "records" tab, opened from their buttons against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedListTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    final StandInServer server = new StandInServer();
    public Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
        // Idling the main looper after the tab change lets the records tab lay out, so open can
        // find its buttons.
        new TabChanger().changeTab("records", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
        // This reset removes the setErrorHandler and setIoSchedulerHandler hooks installed by some
        // tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void theListShowsTheRecordsAndASearchFindsOne() throws Exception {
        SAdvancedListView list = open("Equipment list", "equipmentList");
        // Rows arrive asynchronously, so the count is polled instead of asserted at once.
        waitFor(() -> rows(list).size() == 3, list);
        assertTrue(rows(list).get(0).contains("Drill press"));

        // With an empty text, find takes the first EditText in the list, used here as the search
        // box.
        find(list, EditText.class, "").setText("fork");
        find(list, Button.class, "Search").performClick();
        waitFor(() -> rows(list).size() == 1, list);
        assertTrue(rows(list).get(0).contains("Forklift"));
    }

    @Test
    public void aRecordIsOpenedEditedAndDeleted() throws Exception {
        SAdvancedListView list = open("Equipment list", "equipmentList");
        waitFor(() -> rows(list).size() == 3, list);
        FormManager forms = SnappiiApplication.getFormManager();

        // The click goes through a row view built by row(), at position 0, and the detail form for
        // that record is expected to open.
        list.getListView().performItemClick(row(list, 0), 0, 0);
        waitFor(() -> "equipmentList-detail".equals(forms.getCurrentValue().getControlId()), list);
        assertEquals("Drill press", forms.getCurrentValue().getDatasourceItem().getRawValues().get("Name"));
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The list is looked up again after going back, because shownList accepts only a view
        // still attached to the window.
        SAdvancedListView shown = shownList("equipmentList");
        waitFor(() -> rows(shown).size() == 3, shown);
        find((ViewGroup) row(shown, 0), Button.class, "Edit").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("equipmentList-edit", forms.getCurrentValue().getControlId());
        assertEquals("1", forms.getCurrentValue().getDatasourceItem().getPrimaryKey());
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();

        SAdvancedListView again = shownList("equipmentList");
        waitFor(() -> rows(again).size() == 3, again);
        find((ViewGroup) row(again, 0), Button.class, "Delete").performClick();
        // The row is expected to leave the adapter at once. The stored data is checked afterwards
        // by polling names(1), which reads data source 1 with the cache turned off.
        assertEquals(2, rows(again).size());
        waitFor(() -> !names(1).contains("Drill press"), again);
    }

    @Test
    public void aDeleteThatFailsAfterTheListIsLeftDoesNotCrash() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        SAdvancedListView list = open("Equipment list", "equipmentList");
        waitFor(() -> rows(list).size() == 3, list);

        // the delete reaches the server, which is gone, only once the list has been left
        TestScheduler io = new TestScheduler();
        // Routing the io scheduler to a TestScheduler holds the delete's background work until
        // triggerActions, so the request to the stopped server runs only after the list is
        // detached.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        server.stop();
        find((ViewGroup) row(list, 0), Button.class, "Delete").performClick();
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(list.isAttachedToWindow());
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        // Comparing against "[]" prints any caught throwable in the failure message.
        assertEquals("[]", unhandled.toString());
    }

    @Test
    public void theGalleryShowsTheRecordsInAGrid() throws Exception {
        SAdvancedListView gallery = open("Gallery", "equipmentGallery");
        waitFor(() -> rows(gallery).size() == 3, gallery);
        assertTrue(gallery.getListView() instanceof GridView);
    }

    @Test
    public void theRowsPickedByATableSelectionLandInTheFormValue() throws Exception {
        SAdvancedListView selection = open("Pick equipment", "pickEquipment");
        waitFor(() -> rows(selection).size() == 3, selection);
        // Checking rows 0 and 2 is expected to give a selection of two, in row order, which the
        // Name and Quantity assertions rely on.
        find((ViewGroup) row(selection, 0), CheckBox.class, "").performClick();
        find((ViewGroup) row(selection, 2), CheckBox.class, "").performClick();

        STableSelectionValue value = (STableSelectionValue) SnappiiApplication.getFormManager().getCurrentValue()
                .getValueByControlId("pickEquipment");
        assertEquals(2, value.size());
        assertEquals("Drill press", value.getRows().get(0).getValueByControlId("Name").getTextValue());
        assertEquals("4", value.getRows().get(1).getValueByControlId("Quantity").getTextValue());
    }

    @Test
    public void aRecordAddedToTheFavoritesIsListedThere() throws Exception {
        SAdvancedListView list = open("Equipment list", "equipmentList");
        waitFor(() -> rows(list).size() == 3, list);
        list.getListView().performItemClick(row(list, 1), 1, 1);
        waitFor(() -> "equipmentList-detail".equals(SnappiiApplication.getFormManager().getCurrentValue().getControlId()), list);
        // The favorites button is on the detail form, so it is searched from the decor view, not
        // inside the list.
        find(screen.getWindow().getDecorView(), Button.class, "Add to favorites").performClick();
        // names(2) reads data source 2 without the cache, and one entry there means the favorite
        // was stored.
        waitFor(() -> names(2).size() == 1, screen.getWindow().getDecorView());
        // Both back presses are needed to leave the detail form and the list, so that the
        // Favorites button can be found again.
        screen.onBackPressed();
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();

        SAdvancedListView favorites = open("Favorites", "favorites");
        waitFor(() -> rows(favorites).size() == 1 && rows(favorites).get(0).contains("Forklift"), favorites);
    }

    @Test
    public void aFavoriteOfADataSourceTheAppNoLongerHasOpensNothing() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        Map<String, String> favorite = new HashMap<>();
        favorite.put("referencePrimaryKey", "5");
        favorite.put("referenceDataSourceId", "99");
        favorite.put("detailViewId", "equipmentList-detail");
        // The favorite is stored directly in data source 2 and points at data source 99. Its row
        // appears, but opening it is expected to show an alert, leave the progress bar hidden and
        // raise no unhandled Rx error.
        DataSourceManager.getInstance().add(2, favorite);

        SAdvancedListView favorites = open("Favorites", "favorites");
        waitFor(() -> rows(favorites).size() == 1, favorites);
        favorites.getListView().performItemClick(row(favorites, 0), 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, favorites);
        assertEquals(View.GONE, find(favorites, android.widget.ProgressBar.class, "").getVisibility());
        assertEquals("[]", unhandled.toString());
    }

    @Test
    public void theReportsListShowsASavedReportNotReadyYet() throws Exception {
        SharedReport report = new SharedReport();
        report.name = "Inspection 7";
        report.type = SharedReport.Type.PDF;
        report.reportId = "7";
        report.formId = "inspection";
        // as a submit's report handler saves a report the server has not finished yet
        new ReportDownloader(report, true, "Inspection", 101).load();

        SAdvancedListView reports = open("Reports", "reports");
        waitFor(() -> rows(reports).size() == 1 && rows(reports).get(0).contains("Inspection 7"), reports);

        // the server has no file for it yet
        reports.getListView().performItemClick(row(reports, 0), 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, reports);
        assertEquals("Report is not ready. Try again later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // deleting it (it has no local file) takes its row away
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        find((ViewGroup) row(reports, 0), Button.class, "Delete").performClick();
        waitFor(() -> rows(reports).isEmpty(), reports);
    }

    @Test
    public void theDataSourceCalculatedFieldShowsItsSumOverTheRecords() throws Exception {
        List<SLabelView> labels = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), SLabelView.class, labels);
        SLabelView units = null;
        for (SLabelView label : labels) {
            // The loop keeps the last label whose control id is unitsInStock. It is copied into
            // shown because the lambda needs an effectively final variable.
            units = "unitsInStock".equals(label.getControlId()) ? label : units;
        }
        SLabelView shown = units;
        assertTrue(shown != null);
        // Seven is the sum the calculated field is expected to show over the records.
        waitFor(() -> shown.getValue() != null && "7".equals(shown.getValue().getTextValue()), shown);
    }

    @Test
    public void theChartShowsTheSumOfEachCategory() throws Exception {
        find(screen.getWindow().getDecorView(), Button.class, "Units by category").performClick();
        ShadowLooper.idleMainLooper();
        List<SChartView> charts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), SChartView.class, charts);
        assertEquals(1, charts.size());
        // The chart's texts come from AppHost.describe, and a quoted entry must appear there for
        // each category's sum.
        waitFor(() -> texts(charts.get(0)).contains("\"Tools 2\"") && texts(charts.get(0)).contains("\"Vehicles 5\""), charts.get(0));
    }

    @Test
    public void aDataSourceWithNoRecordsSaysSo() throws Exception {
        SAdvancedListView favorites = open("Favorites", "favorites");
        // Favorites is empty on a fresh launch, so the list is expected to show its empty message
        // and no rows.
        waitFor(() -> texts(favorites).contains("No records"), favorites);
        assertEquals(0, rows(favorites).size());
    }

    @Test
    public void aFailedLoadIsShown() throws Exception {
        server.stop();
        SAdvancedListView list = open("Equipment list", "equipmentList");
        waitFor(() -> texts(list).contains("The records could not be loaded"), list);

        // the server is back, and a change of the data source loads the list again
        server.start(new URI(server.getProcessorUrl()).getPort());
        // This notifies the listeners of data source 1, and the failed list is expected to reload
        // from that.
        DataSourceManager.getInstance().syncDatasourceWithListeners(1);
        waitFor(() -> rows(list).size() == 3, list);
    }

    // helpers

    SAdvancedListView open(String buttonTitle, String controlId) {
        // Idling the looper after the click lets the new screen lay out before it is searched.
        find(screen.getWindow().getDecorView(), Button.class, buttonTitle).performClick();
        ShadowLooper.idleMainLooper();
        return shownList(controlId);
    }

    SAdvancedListView shownList(String controlId) {
        List<SAdvancedListView> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), SAdvancedListView.class, found);
        for (SAdvancedListView view : found) {
            // A list left behind can stay in the tree while detached, so only an attached view
            // with the control id counts. Failing that, the error message describes the whole
            // screen.
            if (controlId.equals(view.getControlId()) && view.isAttachedToWindow()) {
                return view;
            }
        }
        throw new AssertionError("No list " + controlId + " on " + AppHost.describe(screen.getWindow().getDecorView()));
    }

    static View row(SAdvancedListView list, int position) {
        // The row is built fresh from the adapter with no recycled view, so it reflects the
        // adapter's current data even when nothing has been laid out.
        return list.getListView().getAdapter().getView(position, null, list.getListView());
    }

    /** The rows' texts, as the adapter draws them. */
    static List<String> rows(SAdvancedListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            List<TextView> texts = new ArrayList<>();
            collect(row(list, i), TextView.class, texts);
            for (TextView text : texts) {
                // Buttons are TextViews too, so they are skipped to keep Edit and Delete captions
                // out. Every other TextView in each row adds its own entry, so the size equals the
                // row count only when each row holds one text.
                if (!(text instanceof Button)) {
                    rows.add(text.getText().toString());
                }
            }
        }
        return rows;
    }

    static String texts(View view) {
        return AppHost.describe(view).toString();
    }

    public static void waitFor(BooleanSupplier condition, View shown) throws InterruptedException {
        // The deadline is twenty seconds of wall time. Each pass runs queued main-looper work,
        // then sleeps 50 ms so background threads can deliver.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // On timeout the message carries what the shown view displays.
            assertTrue("timed out; the screen shows " + texts(shown), System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static List<String> names(int dataSourceId) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        // Cache reads are turned off so the result reflects what the data source holds now, not
        // what a list loaded earlier.
        query.setAllowSelectFromCache(false);
        List<String> names = new ArrayList<>();
        try {
            for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
                names.add(item.getRawValues().get("Name"));
            }
        } catch (Exception e) {
            // Any failure of the synchronous select fails the test, with the cause attached.
            throw new AssertionError(e);
        }
        return names;
    }

    /** The first view of the type whose text is this (any text for ""). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        for (T view : found) {
            // contentEquals compares the view's CharSequence directly. With "", the first view of
            // the type in collect's order is returned.
            if (text.isEmpty() || (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
                return view;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " \"" + text + "\" on " + AppHost.describe(root));
    }

    static EditText collectEditText(android.app.Dialog dialog) {
        // Returns the first EditText in the dialog's window, and fails the test if there is none.
        return find(dialog.getWindow().getDecorView(), EditText.class, "");
    }

    public static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The walk is depth-first and adds a group before its children, so find returns the
        // outermost match first.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
