/*
 * Runs each submit action of the sample app through its form's UI against a StandInServer. The
 * actions are sign-up and log-in, a server request, a data source command, a payment, a PDF form
 * report, a report that cannot be downloaded, and a submit queued while offline. Each test
 * launches the app and starts on the login tab. Helpers find shown SView controls by control id,
 * type into them or click them, and idle the main looper after each step. Results arrive off the
 * main thread, so checks wait in waitFor, which polls up to twenty seconds and on time-out lists
 * the shown dialogs' messages.
 */
package com.solrafen.snappii.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.service.LocalDataSourceSynchronizeService;
import com.solrafen.snappii.submit.actionResult.ReportActionResult;
import com.solrafen.snappii.submit.handlers.VisibleReportHandler;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.activities.FormFaultsTest;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The submit actions of the sample's forms (reached from the Sign in tab, the PDF form a tab of its
 * own), each from the form's submit button against the server stand-in; and a submit made
 * offline, sent once back online.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitActionsTest {

    private final StandInServer server = new StandInServer();
    /**
     * Base URL returned by start, used to build a report URL that the server has no file for.
     */
    private String baseUrl;
    private Activity screen;

    @Before
    public void launch() throws Exception {
        baseUrl = server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
        // The login tab holds the buttons that open the other forms.
        new TabChanger().changeTab("login", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void aNewUserSignsUpAndThenLogsInWithTheSameAccount() throws Exception {
        // A sign-up also signs the user in, so the test knows it is done when the current user's
        // email matches.
        signUp("ann@example.org", "secret42");
        waitFor(() -> "ann@example.org".equals(SnappiiApplication.getInstance().getUserInfo().getEmail()));
        UserLoginInfo signedUp = SnappiiApplication.getInstance().getUserInfo();
        assertEquals("Ann Smith", signedUp.getName());

        LoginUtils.logout();
        // the sign-up loaded the app again, as a sign-in does
        screen = FormFaultsTest.reloaded(screen);
        new TabChanger().changeTab("login", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        type("email", "ann@example.org");
        type("password", "secret42");
        ((FormView) fragment().getView().findViewById(R.id.form_view)).formSubmit();
        waitFor(() -> "ann@example.org".equals(SnappiiApplication.getInstance().getUserInfo().getEmail()));
        assertEquals(signedUp.getID(), SnappiiApplication.getInstance().getUserInfo().getID());
    }

    @Test
    public void aSignUpWithAKnownEmailIsRefusedWithTheServersMessage() throws Exception {
        signUp("bob@example.org", "secret42");
        waitFor(() -> "bob@example.org".equals(SnappiiApplication.getInstance().getUserInfo().getEmail()));
        LoginUtils.logout();

        Thread.sleep(600); // a second tap within half a second is taken for the same tap
        click("signupSubmit");
        // The refusal shows the server's message in a dialog, and the user stays anonymous.
        waitForMessage("A user with the e-mail bob@example.org already exists");
        assertTrue(SnappiiApplication.getInstance().getUserInfo().isAnonymous());
    }

    @Test
    public void aServerRequestSendsTheFormAndShowsTheAnswer() throws Exception {
        open("contactUs");
        type("question", "Where is the forklift?");
        click("contactSubmit");

        waitForMessage("Received question: Where is the forklift?");
        // The server kept the form's question field exactly as typed.
        assertEquals("Where is the forklift?", server.getSubmissions().get(0).get("question"));
    }

    @Test
    public void aDataSourceCommandChangesTheServersRecord() throws Exception {
        open("restock");
        type("restockName", "Forklift");
        type("restockQuantity", "3");
        click("restockSubmit");

        // Waits until a fresh read of data source 1 shows quantity 3 for Forklift.
        waitFor(() -> "3".equals(quantityOf("Forklift")));
    }

    @Test
    public void aPaymentAnsweredUnpaidShowsTheFailure() throws Exception {
        open("payment");
        type("cardNumber", "4242424242424242");
        type("cardMonth", "7");
        type("cardYear", "2031");
        click("paySubmit");

        // The failure appears in a dialog whose message contains "Not paid".
        waitForMessage("Not paid");
    }

    @Test
    public void aPdfFormsReportComesBack() throws Exception {
        // The PDF form is a tab of its own, not reached from the login tab.
        new TabChanger().changeTab("serviceReport", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        type("technician", "Ann Smith");
        type("hours", "2");
        click("reportSubmit");

        File reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reports");
        // Waits for exactly one file in reports that ends with %%EOF, so the file is read only
        // once it is fully written.
        waitFor(() -> reports.listFiles() != null && reports.listFiles().length == 1 && read(reports.listFiles()[0]).endsWith("%%EOF\n"));
        String pdf = read(reports.listFiles()[0]);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Ann Smith"));
        // The submission the server received used the pdfFormSubmit command.
        assertEquals("pdfFormSubmit", server.getSubmissions().get(0).get("cmd"));
    }

    @Test
    public void aReportThatCannotBeDownloadedIsToldOf() throws Exception {
        // Builds a SAVE report with one complete PDF whose URL the server cannot serve, and hands
        // it to VisibleReportHandler as if a submit had returned it.
        Report report = new Report();
        report.formName = "Service report";
        report.sharingMode = UniversalForm.FormReportSharingMode.SAVE;
        SharedReport missing = new SharedReport();
        missing.reportId = "missing";
        missing.type = SharedReport.Type.PDF;
        missing.url = baseUrl + "/reports/missing.pdf";
        missing.isComplete = true;
        ReportActionResult result = new ReportActionResult();
        result.addSharedReports(Collections.singletonList(missing));
        new VisibleReportHandler(screen, report).handleResults(Collections.singletonList(result));

        // The failed download is reported by a toast, not a dialog.
        waitFor(() -> "Report is not ready. Try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSubmitMadeOfflineIsSentWhenTheAppIsOnlineAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app queues the submit; the original NetworkInfo is kept so it
        // can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("contactUs");
        type("question", "Sent later");
        click("contactSubmit");
        waitForMessage("will be sent when online");
        assertTrue(server.getSubmissions().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION makes the app start
        // LocalDataSourceSynchronizeService. Robolectric only records that start, so the test
        // builds the service and runs its start command itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalDataSourceSynchronizeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocalDataSourceSynchronizeService.class, started).create().startCommand(0, 1);
        waitFor(() -> !server.getSubmissions().isEmpty());
        assertEquals("Sent later", server.getSubmissions().get(0).get("question"));
    }

    private void signUp(String email, String password) {
        open("signup");
        type("signupEmail", email);
        type("signupPassword", password);
        type("signupName", "Ann Smith");
        click("signupSubmit");
    }

    /**
     * ISO-8859-1 maps each byte to one char, so the binary PDF reads as a string without decoding
     * errors and its markers can be searched.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads data source 1 with the cache disabled so the server's current records are seen. It
     * returns null when no item has the name and turns any failure into an AssertionError.
     */
    private String quantityOf(String name) {
        try {
            SelectDataQuery query = new SelectDataQuery();
            query.setDataSourceId(1);
            query.setAllowSelectFromCache(false);
            for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
                Map<String, String> values = item.getRawValues();
                if (name.equals(values.get("Name"))) {
                    return values.get("Quantity");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the button that opens the form, which is then shown. */
    private void open(String buttonId) {
        click(buttonId);
        // The form fragment receives the opening button's id as controlId, which confirms the
        // right form opened.
        assertEquals(buttonId, fragment().getArguments().getString("controlId"));
    }

    private void click(String controlId) {
        ((View) view(controlId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(String controlId, String text) {
        ((STextInputView) view(controlId)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private FormFragment fragment() {
        // Finds the form fragment by the tag mainFragment through the activity's framework
        // FragmentManager.
        return (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
    }

    private void waitForMessage(String part) throws InterruptedException {
        // True when any AlertDialog that is still showing has a message containing part.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
                        && shadowOf((AlertDialog) dialog).getMessage().toString().contains(part)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each wait. Once twenty seconds have passed, the next false
        // result fails the test with the shown dialogs' messages.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; dialogs: " + messages(), System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static String messages() {
        StringBuilder messages = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.append('[').append(shadowOf((AlertDialog) dialog).getMessage()).append(']');
            }
        }
        return messages.toString();
    }

    /**
     * Throws with a description of the view tree rather than returning null, so a missing control
     * fails with context.
     */
    private SView<?> view(String controlId) {
        SView<?> view = find(screen.getWindow().getDecorView(), controlId);
        if (view == null) {
            throw new AssertionError("No view of " + controlId + " on " + AppHost.describe(screen.getWindow().getDecorView()));
        }
        return view;
    }

    private static SView<?> find(View view, String controlId) {
        // Depth-first search, children in index order. Only a shown view matches, so a control
        // with the same id on a hidden form is skipped.
        if (view instanceof SView && controlId.equals(((SView<?>) view).getControlId()) && view.isShown()) {
            return (SView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SView<?> found = find(((ViewGroup) view).getChildAt(i), controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
