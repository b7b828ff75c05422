/*
 * Robolectric tests of form behaviour on the launched activity, each against its own server:
 * typing updates the form value, a navigation button pushes a form and back pops it, a tab switch,
 * the required-field check blocking submit, a submit reaching data source 1, and the menu
 * following the sign-in state. Its lookups are private copies of FormFaultsTest's helpers, bound
 * to the screen field. Most steps idle the looper once instead of polling, so they expect the work
 * to be done within that pass.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** Forms: the first tab's form takes input, navigation pushes and pops forms, tabs switch, submit checks. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    private final StandInServer server = new StandInServer();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        // The server runs and the app is pointed at it before the activity is created, so the
        // first screen already uses it.
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void typingIntoAnInputUpdatesTheFormValue() {
        ((STextInputView) view("name")).setText("Drill press");
        ShadowLooper.idleMainLooper();

        // Read from the form's value by control id, so this checks that the input is bound to the
        // value, not just that the view shows the text.
        assertEquals("Drill press", form().getValue().getValueByControlId("name").getTextValue());
    }

    @Test
    public void aNavigationButtonPushesItsFormAndBackReturnsToTheKeptForm() {
        new TabChanger().changeTab("equipment", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        FormManager forms = SnappiiApplication.getFormManager();
        // The equipment form's value before the push, kept to check that back returns this same
        // object.
        SFormValue equipment = forms.getCurrentValue();

        ((View) view("goLogin")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("login", shownFormId());
        // Two forms on the tab: the equipment root and the pushed login form.
        assertEquals(2, forms.getCurrentTabSize());

        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("equipment", shownFormId());
        // assertSame shows back restores the kept value object rather than building a new one, so
        // input on the equipment form survives a push and pop.
        assertSame(equipment, forms.getCurrentValue());
    }

    @Test
    public void anotherTabIsSwitchedTo() {
        assertTrue(new TabChanger().changeTab("equipment", (AppCompatActivity) screen));
        ShadowLooper.idleMainLooper();

        assertEquals("equipment", SnappiiApplication.getFormManager().getCurrentTab());
        assertEquals("equipment", shownFormId());
        // The "Sign in" text in the window's description shows the equipment tab's form is drawn.
        assertTrue(AppHost.describe(screen.getWindow().getDecorView()).toString().contains("\"Sign in\""));
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsTheSubmitWithItsMessage() {
        // Submitting with the required name empty must stop at the check.
        form().formSubmit();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compared with the localized message, using the same fallback text, and the server must
        // have received no submission.
        assertEquals(Utils.getLocalString("requiredFieldMessage", "Please fill out the required fields"),
                shadowOf(dialog).getMessage().toString());
        assertTrue(server.getSubmissions().isEmpty());
    }

    @Test
    public void aFilledFormIsSubmittedToItsDataSource() throws Exception {
        ((STextInputView) view("name")).setText("Band saw");
        ShadowLooper.idleMainLooper();

        form().formSubmit();

        // An inline poll of 20 seconds, 100 ms apart, that reports the latest dialog's message on
        // timeout; names() queries the data source on each pass.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!names().contains("Band saw")) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("the record did not reach the data source; dialog: " + (shown != null ? shadowOf(shown).getMessage() : null),
                    System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /**
     * Every record's Name in data source 1, read with the cache off so the server's current
     * records are seen.
     */
    private static List<String> names() throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(1);
        query.setAllowSelectFromCache(false);
        List<String> names = new ArrayList<>();
        for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
            names.add(item.getRawValues().get("Name"));
        }
        return names;
    }

    @Test
    public void theMenuShowsLoginOrLogoutByTheUsersState() {
        // Right after launch nobody is signed in, so only login is visible.
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        assertFalse(menu.findItem(R.id.menu_logout).isVisible());

        UserLoginInfo user = new UserLoginInfo();
        user.setId(7);
        // A user with only an id set is enough to count as signed in for the menu; the menu is
        // rebuilt so prepare sees the new state.
        LoginUtils.loginUser(user);
        menu = menu();
        assertFalse(menu.findItem(R.id.menu_login).isVisible());
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
    }

    private Menu menu() {
        // Builds the options menu on a fake menu by calling create and then prepare, as the
        // framework would.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    private FormFragment fragment() {
        return (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
    }

    private String shownFormId() {
        return fragment().getArguments().getString("controlId");
    }

    private FormView form() {
        return fragment().getView().findViewById(R.id.form_view);
    }

    private SView<?> view(String controlId) {
        // Depth-first search from the decor view for the first control with this id; the failure
        // message describes the whole tree.
        SView<?> view = find(screen.getWindow().getDecorView(), controlId);
        if (view == null) {
            throw new AssertionError("No view of " + controlId + " on " + AppHost.describe(screen.getWindow().getDecorView()));
        }
        return view;
    }

    private static SView<?> find(View view, String controlId) {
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
