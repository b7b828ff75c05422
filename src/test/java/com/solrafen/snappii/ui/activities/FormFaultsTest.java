/*
 * Robolectric tests that drive the launched activity through its tabs and forms against a server
 * started before each test, covering sign-in, account removal, default values, yes/no submits,
 * drafts kept across a restart and the filled-share percent. Each test changes tabs, types into
 * controls found by control id or clicks buttons found by text, then polls with waitFor. waitFor
 * keeps idling the main looper because formulas, submits and selects complete on it. The static
 * helpers are also imported by OfflineWorkTest and TableInputTest, so their signatures and timing
 * are shared. The screen field is replaced whenever the app is relaunched, so later steps must use
 * the new activity.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SBooleanInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** Faults found in use: signing in, the form's own Submit, default values, yes/no submit, drafts, percent (also after Clear). */
@RunWith(RobolectricTestRunner.class)
public class FormFaultsTest {

    /**
     * The credentials logIn types; the tests expect this pair to be accepted, and any other
     * password to be refused with the server's message.
     */
    static final String USER = "inspector@example.org";
    static final String PASSWORD = "inspect";

    /**
     * A fresh server for each test; launch starts it and points the app at it before the activity
     * is created, so the first screen already talks to it.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Reassigned by tests that relaunch the app, so helpers take the activity as a parameter
     * instead of holding on to an old one.
     */
    private Activity screen;

    @Before
    public void launch() throws Exception {
        // Order matters: the server must be running and the app pointed at it before
        // AppHost.launch creates the screen.
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
    }

    @After
    public void stopServer() {
        // The reverse of launch's order: the app is closed first, then the server is stopped.
        AppHost.close();
        server.stop();
    }

    @Test
    public void aDefaultValueShowsInItsField() throws Exception {
        // The expected text INSP-Lathe contains the typed name, so the reference's default depends
        // on the name field; it is computed asynchronously, hence the poll rather than a single
        // assertion.
        type(screen, "name", "Lathe");

        waitFor(() -> "INSP-Lathe".equals(((TextView) view(screen, "reference")).getText().toString()));
    }

    @Test
    public void aYesNoValueArrivesAtTheDataSource() throws Exception {
        type(screen, "name", "Lathe");
        ((SBooleanInputView) view(screen, "inService")).setChecked(true);
        ShadowLooper.idleMainLooper();

        // Submitted on the form view directly, not through a button; the record reaches data
        // source 1 asynchronously and recordField reads it back with the cache off until InService
        // reads "true".
        form(screen).formSubmit();

        waitFor(() -> "true".equals(recordField("Lathe", "InService")));
    }

    @Test
    public void aDraftIsKeptWhenTheTabGoesBackToItsRootAndAfterARestart() throws Exception {
        // The login form is pushed from the equipment tab, so the tab holds two forms when the
        // draft email is typed.
        changeTab(screen, "equipment");
        click(view(screen, "goLogin"));
        type(screen, "email", "draft@example.org");

        // Clicking the current tab's button brings the tab back to its root form, which the
        // assertion on the shown form id confirms.
        click(button(screen, "Equipment"));
        assertEquals("equipment", shownFormId(screen));

        // Closing and relaunching stands for a restart; the email reappearing after pushing login
        // again shows the draft outlives the activity.
        AppHost.close();
        screen = AppHost.launch();
        changeTab(screen, "equipment");
        click(view(screen, "goLogin"));
        assertEquals("draft@example.org", ((TextView) view(screen, "email")).getText().toString());
    }

    @Test
    public void theSignInTabsOwnSubmitLogsInTheMenuAndTheUserTagShowTheUserAndTheAccountIsRemoved() throws Exception {
        changeTab(screen, "equipment"); // built before the sign-in, it shows the user after it
        logIn(PASSWORD);
        waitFor(() -> USER.equals(SnappiiApplication.getInstance().getUserInfo().getEmail()));
        // A sign-in through a form finishes this activity and starts the launcher, so the old
        // screen is replaced by the relaunched one.
        screen = reloaded(screen);

        changeTab(screen, "equipment");
        // A freshly built menu reflects the current sign-in state: logout shown, login hidden.
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        assertFalse(menu.findItem(R.id.menu_login).isVisible());
        // The user tag's text arrives asynchronously, so its description is polled until it
        // contains the email.
        waitFor(() -> AppHost.describe((View) view(screen, "signedInAs")).toString().contains(USER));

        changeTab(screen, "login");
        click(view(screen, "removeAccount"));
        // Removal asks for confirmation; pressing the latest dialog's positive button confirms it,
        // and success leaves an empty email.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "".equals(SnappiiApplication.getInstance().getUserInfo().getEmail()));
    }

    @Test
    public void anAccountThatCouldNotBeRemovedIsToldAndStaysSignedIn() throws Exception {
        // The user is set directly instead of signing in, so no relaunch is needed; stopping the
        // server then makes the removal request fail.
        UserLoginInfo user = new UserLoginInfo();
        user.setId(5);
        user.setEmail(USER);
        SnappiiApplication.getInstance().setUserInfo(user);
        changeTab(screen, "login");
        server.stop();

        click(view(screen, "removeAccount"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The failure is reported by a toast, and the same email stays in the user info
        // afterwards.
        waitFor(() -> "The account could not be removed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(USER, SnappiiApplication.getInstance().getUserInfo().getEmail());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        logIn(PASSWORD);
        waitFor(() -> USER.equals(SnappiiApplication.getInstance().getUserInfo().getEmail()));
        // Logging out between the two attempts means the empty email at the end proves the wrong
        // password did not sign in.
        LoginUtils.logout();

        logIn("not" + PASSWORD);

        // The null check comes first because getLatestAlertDialog returns null until a dialog has
        // been shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Wrong e-mail or password"));
        assertEquals("", SnappiiApplication.getInstance().getUserInfo().getEmail());
    }

    @Test
    public void theFormShowsTheShareOfItsRequiredInputsThatIsFilled() throws Exception {
        // The percent is found as TextView text in the form's description: 0% with nothing typed,
        // 100% after the name, and back to 0% after Clear.
        waitFor(() -> AppHost.describe(form(screen)).contains("TextView \"0%\""));

        type(screen, "name", "Lathe");

        waitFor(() -> AppHost.describe(form(screen)).contains("TextView \"100%\""));
        click(button(form(screen), "Clear"));
        waitFor(() -> AppHost.describe(form(screen)).contains("TextView \"0%\""));
    }

    @Test
    public void theTabBarShowsTheTabsLabelsNotTheirNavigationBarTitles() {
        // Child 0 of the tab bar is the first tab's button, and its text must be the tab's label
        // "Inspection".
        LinearLayout tabs = screen.findViewById(R.id.tab_bar);

        assertEquals("Inspection", ((Button) tabs.getChildAt(0)).getText().toString());
    }

    /**
     * Signs in through the login form's own Submit button, found inside the form by its text; the
     * result is asynchronous, so callers wait for the email afterwards.
     */
    private void logIn(String password) throws Exception {
        changeTab(screen, "login");
        type(screen, "email", USER);
        type(screen, "password", password);
        click(button(form(screen), "Submit"));
    }

    /**
     * Calls both create and prepare, as the framework would, so item visibility set while
     * preparing is applied.
     */
    private Menu menu() {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The app loaded again, as after a sign-in through a form: the screen finishes and starts the launcher anew. */
    public static Activity reloaded(Activity screen) throws Exception {
        // A sign-in's finish is asynchronous, so it is polled; then the next started activity must
        // be BaseSplashScreen before the old host is closed and a new one launched.
        waitFor(screen::isFinishing);
        assertEquals(BaseSplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AppHost.close();
        return AppHost.launch();
    }

    /**
     * Reads data source 1 with the cache off, so the current records are seen; returns the field
     * of the first record whose Name matches, or null when none does.
     */
    static String recordField(String name, String field) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(1);
        query.setAllowSelectFromCache(false);
        try {
            for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
                if (name.equals(item.getRawValues().get("Name"))) {
                    return item.getRawValues().get(field);
                }
            }
        } catch (Exception e) {
            // A failing select becomes an AssertionError carrying its cause, so the helper needs
            // no throws clause and can be used inside waitFor conditions.
            throw new AssertionError(e);
        }
        return null;
    }

    // helpers shared with TableInputTest

    static void changeTab(Activity screen, String tab) {
        // An unknown tab id makes changeTab return false and fails at once; idling then lets the
        // tab's form be built.
        assertTrue(new TabChanger().changeTab(tab, (AppCompatActivity) screen));
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity screen, String controlId, String text) {
        ((STextInputView) view(screen, controlId)).setText(text);
        // Idling lets listeners and the form value react to the text before the next step.
        ShadowLooper.idleMainLooper();
    }

    static void click(Object view) {
        // performClick returns true only when a click listener handled the click, so a view
        // without one fails the test.
        assertTrue(((View) view).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (formulas, submits and selects run off it). */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // 45 seconds in all; each pass checks the condition, fails with the latest dialog's
        // message once the deadline has passed, idles the looper and sleeps 50 ms so background
        // threads can progress.
        long deadline = System.currentTimeMillis() + 45_000;
        while (!condition.getAsBoolean()) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("not reached; dialog: " + (shown != null ? shadowOf(shown).getMessage() : null),
                    System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static FormView form(Activity screen) {
        // The form is looked up inside the fragment tagged mainFragment, which is the form
        // currently shown.
        return fragment(screen).getView().findViewById(R.id.form_view);
    }

    static FormFragment fragment(Activity screen) {
        return (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
    }

    static String shownFormId(Activity screen) {
        // The shown form's id is the fragment's controlId argument.
        return fragment(screen).getArguments().getString("controlId");
    }

    static Button button(Object in, String text) {
        // Accepts an activity, searched from its window's decor view, or a view, searched from
        // itself; any other object fails the cast.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        Button found = findButton(root, text);
        if (found == null) {
            throw new AssertionError("No button " + text + " on " + AppHost.describe(root));
        }
        return found;
    }

    private static Button findButton(View view, String text) {
        // Depth-first, and the first match in child order wins; isShown also checks ancestors, so
        // buttons in hidden parts of the tree never match.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static SView<?> view(Activity screen, String controlId) {
        // The failure message includes a description of the whole decor view, to show which
        // controls were there.
        SView<?> view = find(screen.getWindow().getDecorView(), controlId);
        if (view == null) {
            throw new AssertionError("No view of " + controlId + " on " + AppHost.describe(screen.getWindow().getDecorView()));
        }
        return view;
    }

    private static SView<?> find(View view, String controlId) {
        // Matches the control id, not the Android view id; unlike findButton there is no isShown
        // check, so a hidden control with the id can also be returned.
        if (view instanceof SView && controlId.equals(((SView<?>) view).getControlId())) {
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
