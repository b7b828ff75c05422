/*
 * Offline tests using FormFaultsTest's helpers. An inspection submitted with no active network is
 * queued and reaches the server exactly once after reconnecting. A refused payment is not sent
 * again by the next synchronization. In offline mode a list still shows records after the server
 * stops. Synchronization runs by building LocalDataSourceSynchronizeService with Robolectric,
 * starting it and polling until it stops itself. stopServer turns offline mode back off because
 * DataPreloadManager's state outlives the activity.
 */
package com.solrafen.snappii.ui.activities;

import static com.solrafen.snappii.ui.activities.FormFaultsTest.button;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.changeTab;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.click;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.form;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.type;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.view;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.service.LocalDataSourceSynchronizeService;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.advanced.AdvancedListTest;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * Working offline against the stand-in: a record written offline reaches the server once, a
 * refused submission is not sent again, and offline mode reads the offline copy.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineWorkTest {

    private final StandInServer server = new StandInServer();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
    }

    @After
    public void stopServer() {
        // changeOfflineState toggles the mode, so it is only called when offline; otherwise the
        // next test would start offline.
        if (DataPreloadManager.getInstance().isOffline()) {
            DataPreloadManager.getInstance().changeOfflineState();
        }
        AppHost.close();
        server.stop();
    }

    @Test
    public void anInspectionSubmittedOfflineArrivesOnceAfterReconnect() throws Exception {
        // The active network is saved before it is set to null, so it can be put back to simulate
        // reconnecting.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        changeTab(screen, "inspection");
        type(screen, "name", "Hand truck");
        type(screen, "quantity", "5");
        form(screen).formSubmit();
        // Offline, the submit is answered by a dialog saying the record will be sent later;
        // waiting for its text shows the record was queued.
        waitFor(() -> message().contains("will be sent when online"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone changes nothing the app notices; the connectivity broadcast
        // is what it reacts to, and idling delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The service the broadcast started is run first, then a second run as a load would start
        // it; the record must still arrive only once.
        synchronize(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        synchronize(LocalDataSourceSynchronizeService.createIntent(RuntimeEnvironment.getApplication()));

        List<Map<String, String>> sent = serverRecords("Hand truck");
        // One record with this name: the second synchronization did not send the queued inspection
        // again, and its quantity came through as typed.
        assertEquals(1, sent.size());
        assertEquals("5", sent.get(0).get("Quantity"));
    }

    @Test
    public void aRefusedPaymentIsNotSentAgainOnTheNextLoad() throws Exception {
        changeTab(screen, "login");
        // The payment control opens the card form, and paySubmit sends it; the server's refusal
        // shows "Not paid".
        click(view(screen, "payment"));
        type(screen, "cardNumber", "4242424242424242");
        type(screen, "cardMonth", "7");
        type(screen, "cardYear", "2031");
        click(view(screen, "paySubmit"));
        waitFor(() -> message().contains("Not paid"));

        // A further synchronization, like the one a load starts, must not resend the refused
        // payment.
        synchronize(LocalDataSourceSynchronizeService.createIntent(RuntimeEnvironment.getApplication()));

        // The server holds a single submission, and it is the makePayment command.
        assertEquals(1, server.getSubmissions().size());
        assertEquals("makePayment", server.getSubmissions().get(0).get("cmd"));
    }

    @Test
    public void inOfflineModeTheListReadsTheOfflineCopy() throws Exception {
        changeTab(screen, "content");
        // Offline mode is switched on through the content tab's button, and the server is stopped
        // only once that state is set.
        click(button(screen, "Work offline"));
        waitFor(() -> DataPreloadManager.getInstance().isOffline());
        server.stop();

        changeTab(screen, "records");
        click(button(screen, "Equipment list"));
        SAdvancedListView list = (SAdvancedListView) view(screen, "equipmentList");
        // With the server stopped, "Forklift" can only come from the offline copy;
        // AdvancedListTest's waitFor is also given the list.
        AdvancedListTest.waitFor(() -> rows(list).contains("Forklift"), list);
    }

    /** The list's rows as its adapter draws them. */
    private static String rows(SAdvancedListView list) {
        // Each row is built by the adapter with no recycled view and then described; a null
        // adapter yields an empty string, so the poll keeps going.
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getListView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.append(AppHost.describe(adapter.getView(i, null, list.getListView())));
        }
        return rows.toString();
    }

    /** Runs the app's synchronization (as a load or the connectivity broadcast starts it) to its end. */
    private static void synchronize(Intent intent) throws Exception {
        // The intent must target the synchronize service, so an unexpected started service fails
        // here instead of running the wrong class.
        assertEquals(LocalDataSourceSynchronizeService.class.getName(), intent.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1, then a poll until the service
        // stops itself, which marks the end of its work.
        ServiceController<LocalDataSourceSynchronizeService> service = Robolectric.buildService(LocalDataSourceSynchronizeService.class, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private static String message() {
        // Empty until some dialog has been shown; String.valueOf turns a null message into text,
        // so contains can always be called.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The stand-in's records of data source 1 with this name. */
    private static List<Map<String, String>> serverRecords(String name) throws Exception {
        // The cache is off, so the records are read again rather than taken from a copy the app
        // kept; a duplicate send would show as a second map.
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(1);
        query.setPageSize(100);
        query.setAllowSelectFromCache(false);
        List<Map<String, String>> found = new ArrayList<>();
        for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
            if (name.equals(item.getRawValues().get("Name"))) {
                found.add(item.getRawValues());
            }
        }
        return found;
    }
}
